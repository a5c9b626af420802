package net.ralvovio.refresh.utils;

import android.app.Activity;

import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains helper static methods for dealing with the Payments API.
 *
 * <p>Many of the parameters used in the code are optional and are set here merely to call out their
 * existence.
 */
public class PaymentUtils {
    /**
     * Create a Google Pay API base request object with properties used in all requests.
     *
     * @return Google Pay API base request object.
     * @throws JSONException
     */
    private static JSONObject getBaseRequest() throws JSONException {
        // Every request built here starts from this object, so a version change applies to both
        // the ready check and the payment request.
        return new JSONObject().put("apiVersion", 5).put("apiVersionMinor", 0);
    }

    /**
     * Gateway Integration: Identify your gateway and your app's gateway merchant identifier.
     *
     * <p>The Google Pay API response will return an encrypted payment method capable of being charged
     * by a supported gateway after payer authorization.
     *
     * <p>This uses the example gateway, which is meant for testing only.
     * For integration details, see <a
     * href="https://developers.google.com/pay/api/android/reference/response-objects#gateway">
     * Google Pay&rsquo;s integration checklist</a>.
     *
     * @return Payment data tokenization for the CARD payment method.
     * @throws JSONException
     * @see <a
     * href="https://developers.google.com/pay/api/android/reference/object#PaymentMethodTokenizationSpecification">PaymentMethodTokenizationSpecification
     * </a>
     */
    private static JSONObject getGatewayTokenizationSpecification() throws JSONException {
        // The double-brace form builds an anonymous JSONObject subclass; put can still throw
        // JSONException, which the method passes on.
        return new JSONObject() {{
            put("type", "PAYMENT_GATEWAY");
            put("parameters", new JSONObject() {{
                // "example" is the gateway for testing only, so the tokens it returns cannot be
                // charged.
                put("gateway", "example");
                put("gatewayMerchantId", "exampleGatewayMerchantId");
            }});
        }};
    }

    /**
     * Provide Google Pay API with a list of supported card networks supported by your app.
     *
     * @return List of supported card networks.
     * @see <a
     * href="https://developers.google.com/pay/api/android/reference/object#CardParameters">CardParameters</a>
     */
    private static JSONArray getAllowedCardNetworks() {
        // The order here is the order sent in the request; removing a network stops cards of that
        // network from being offered.
        return new JSONArray()
                .put("AMEX")
                .put("DISCOVER")
                .put("INTERAC")
                .put("JCB")
                .put("MASTERCARD")
                .put("VISA");
    }

    /**
     * Provide Google Pay API with a list of supported card auth methods.
     *
     * @return List of supported card auth methods.
     * @see <a
     * href="https://developers.google.com/pay/api/android/reference/object#CardParameters">CardParameters</a>
     */
    private static JSONArray getAllowedCardAuthMethods() {
        // PAN_ONLY accepts plain stored cards; CRYPTOGRAM_3DS accepts device tokens that carry a
        // cryptogram.
        return new JSONArray()
                .put("PAN_ONLY")
                .put("CRYPTOGRAM_3DS");
    }

    /**
     * Describe your app's support for the CARD payment method.
     *
     * <p>The provided properties are applicable to both an IsReadyToPayRequest and a
     * PaymentDataRequest.
     *
     * @return A CARD PaymentMethod object describing accepted cards.
     * @throws JSONException
     * @see <a
     * href="https://developers.google.com/pay/api/android/reference/object#PaymentMethod">PaymentMethod</a>
     */
    private static JSONObject getBaseCardPaymentMethod() throws JSONException {
        // Card Payment method
        JSONObject cardPaymentMethod = new JSONObject();
        cardPaymentMethod.put("type", "CARD");

        JSONObject parameters = new JSONObject();
        parameters.put("allowedAuthMethods", PaymentUtils.getAllowedCardAuthMethods());
        parameters.put("allowedCardNetworks", PaymentUtils.getAllowedCardNetworks());
        // Request the full billing address associated with the card.
        parameters.put("billingAddressRequired", true);

        JSONObject billingAddressParameters = new JSONObject();
        // "FULL" asks for the whole billing address, not only the name, country and postal code.
        billingAddressParameters.put("format", "FULL");

        parameters.put("billingAddressParameters", billingAddressParameters);

        cardPaymentMethod.put("parameters", parameters);

        return cardPaymentMethod;
    }

    /**
     * The ready check omits the tokenization specification; only the payment request adds it, on
     * top of the base card method.
     */
    private static JSONObject getCardPaymentMethod() throws JSONException {
        JSONObject cardPaymentMethod = getBaseCardPaymentMethod();
        cardPaymentMethod.put("tokenizationSpecification", getGatewayTokenizationSpecification());

        return cardPaymentMethod;
    }

    /**
     * Creates a payments client that works against the test environment.
     *
     * @return Payments client.
     */
    public static PaymentsClient createPaymentsClient(Activity activity) {
        // ENVIRONMENT_TEST returns test card data and never charges a real card.
        Wallet.WalletOptions walletOptions = new Wallet.WalletOptions.Builder()
                .setEnvironment(WalletConstants.ENVIRONMENT_TEST)
                .build();

        return Wallet.getPaymentsClient(activity, walletOptions);
    }

    /**
     * Creates an instance of {@link JSONObject} containing an Google Pay API request required to
     * determine if Google Pay is available on the user's device.
     *
     * @return is ready to pay request.
     * @see <a
     * href="https://developers.google.com/pay/api/android/reference/object#IsReadyToPayRequest">IsReadyToPayRequest</a>
     */
    public static Optional<JSONObject> getIsReadyToPayRequest() {

        // Any JSONException gives an empty Optional instead of a partial request, so callers must
        // check isPresent.
        try {
            JSONObject isReadyToPayRequest = getBaseRequest();
            isReadyToPayRequest.put(
                    "allowedPaymentMethods", new JSONArray().put(getBaseCardPaymentMethod()));

            return Optional.of(isReadyToPayRequest);

        } catch (JSONException e) {
            return Optional.empty();
        }
    }

    /**
     * Describes the final price of the transaction in US dollars.
     *
     * @return information about the transaction.
     * @see <a
     * href="https://developers.google.com/pay/api/android/reference/object#TransactionInfo">TransactionInfo</a>
     */
    private static JSONObject getTransactionInfo(String price) throws JSONException {
        JSONObject transactionInfo = new JSONObject();
        transactionInfo.put("totalPrice", price);
        transactionInfo.put("totalPriceStatus", "FINAL");
        // Country and currency are fixed to US and USD, so any price sent is charged in dollars.
        transactionInfo.put("countryCode", "US");
        transactionInfo.put("currencyCode", "USD");
        // COMPLETE_IMMEDIATE_PURCHASE makes the payment sheet show a button that pays at once
        // rather than one that continues.
        transactionInfo.put("checkoutOption", "COMPLETE_IMMEDIATE_PURCHASE");

        return transactionInfo;
    }

    /**
     * Information about the merchant.
     *
     * @return merchant info object.
     */
    private static JSONObject getMerchantInfo() throws JSONException {
        return new JSONObject().put("merchantName", "Example Merchant");
    }

    /**
     * Creates an instance of {@link JSONObject} containing information required
     * for Google Pay Payments API.
     *
     * @param price price in cents
     * @return PaymentsData request.
     * @see <a
     * href="https://developers.google.com/pay/api/android/reference/object#PaymentDataRequest">PaymentDataRequest</a>
     */
    public static Optional<JSONObject> getPaymentDataRequest(long price) {

        // The price is converted before the try block; centsToString throws no JSONException, so
        // it can sit outside it.
        final String priceCents = PaymentUtils.centsToString(price);

        JSONObject paymentDataRequest;
        try {
            paymentDataRequest = PaymentUtils.getBaseRequest();
            paymentDataRequest.put(
                    "allowedPaymentMethods",
                    new JSONArray().put(getCardPaymentMethod()));
            paymentDataRequest.put("transactionInfo", PaymentUtils.getTransactionInfo(priceCents));
            paymentDataRequest.put("merchantInfo", PaymentUtils.getMerchantInfo());
            // A shipping address is required, limited to the countries in
            // Constants.SHIPPING_SUPPORTED_COUNTRIES.
            paymentDataRequest.put("shippingAddressRequired",true);
            JSONObject shippingAddressParameters = new JSONObject();
            shippingAddressParameters.put("phoneNumberRequired",false);
            // new JSONArray(Object) throws JSONException if the value is not an array, and the
            // method then returns an empty Optional.
            shippingAddressParameters.put("allowedCountryCodes",new JSONArray(Constants.SHIPPING_SUPPORTED_COUNTRIES));
            paymentDataRequest.put("shippingAddressParameters",shippingAddressParameters);
            return Optional.of(paymentDataRequest);
        } catch (JSONException e) {
            return Optional.empty();
        }
    }

    /**
     * Transforms an integer price represented in cents to a string representing the amount in
     * base units. The unit amount is rounded to 2 digits after the decimal separator.
     *
     * @param priceCents price in cents
     * @return the string representation of the price in base units.
     */
    public static String centsToString(long priceCents) {
        // Division to scale 2 is exact for whole cents, so rounding never applies: 1250 gives
        // "12.50", 5 gives "0.05" and -199 gives "-1.99".
        return new BigDecimal(priceCents)
                .divide(CENTS_IN_A_UNIT, 2, RoundingMode.HALF_EVEN)
                .setScale(2, RoundingMode.HALF_EVEN)
                .toString();
    }

    /**
     * Number of cents in one currency unit.
     */
    public static final BigDecimal CENTS_IN_A_UNIT = new BigDecimal(100d);
}
