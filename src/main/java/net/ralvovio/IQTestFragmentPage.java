/*
 * Shows the signed-in user's IQ test history and average score, and lets them start a new test,
 * open the leaderboard, or open the analysis of a past result. onCreateView reads the token, name
 * and level from the user stored in PreferenceHelper, picks the day or night layout and colours,
 * and wires up the adapter and buttons. onResume then reloads the history each time the page comes
 * back. Each of the three requests (history, analysis, new questions) sends the stored token as a
 * Bearer header and shows MainActivity's shared loadLay overlay before it is queued; every
 * response and failure callback hides the overlay again. Analysis results are handed to
 * AnalysisActivity through PreferenceHelper, and new questions go to IQTestActivityNew as an
 * intent extra.
 */
package net.ralvovio;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import net.ralvovio.models.IQTest;
import net.ralvovio.refresh.adapter.HistoryAdapter;
import net.ralvovio.refresh.models.AnalysisDTO;
import net.ralvovio.refresh.models.History;
import net.ralvovio.refresh.models.HistoryDTO;
import net.ralvovio.refresh.models.User;
import net.ralvovio.refresh.utils.PreferenceHelper;
import net.ralvovio.webservice.ApiInterface;
import net.ralvovio.webservice.ServiceGenerator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IQTestFragmentPage extends Fragment {
    RecyclerView rvHistory;
    private HistoryAdapter historyAdapter;
    TextView emptyView;
    TextView tvAvgValue;
    RelativeLayout rlStartTest;
    TextView leaderBoardBtnTest;
    TextView tvStartLabel;

    ProgressDialog pd;
    /**
     * These empty defaults stay when no user is stored, so each request then carries just "Bearer
     * " with no token and an empty level.
     */
    String User_Name = "";
    String level = "";
    String token = "";
    String nightBtn = "";

    public IQTestFragmentPage() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Theme value "2" selects the night layout; any other value selects the day layout.
        View view = inflater.inflate(PreferenceHelper.getThemeOfApp().equals("2") ? R.layout.fragment_iq_test_page_night
                : R.layout.fragment_iq_test_page, container, false);
        User user = PreferenceHelper.getUser();
        // The level tab may log the user out while this page is still being built.
        if (user != null) {
            token = user.getToken();
            User_Name = user.getName();
            level = user.getLevel();
        }
        emptyView = view.findViewById(R.id.emptyView);
        tvAvgValue = view.findViewById(R.id.tvAvgValue);
        rvHistory = view.findViewById(R.id.rvHistory);
        leaderBoardBtnTest = view.findViewById(R.id.leaderBoardBtnTest);
        rvHistory.setLayoutManager(new LinearLayoutManager(getContext()));
        rlStartTest = view.findViewById(R.id.rlStartTest);
        LinearLayout vgHistoryLabel = view.findViewById(R.id.vgHistoryLabel);
        tvStartLabel = view.findViewById(R.id.tvStartLabel);

        // Only theme value "1" gets light colours, and every other value gets night colours. A
        // value such as "3" would therefore pair the day layout with night colours.
        if (PreferenceHelper.getThemeOfApp().equals("1")) {
            vgHistoryLabel.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
            rlStartTest.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bg_sqare_light));
            tvStartLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        } else {
            vgHistoryLabel.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryNight));
            rlStartTest.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bg_sqare_night));
            tvStartLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }

        // A row tap requests analysis only when the item has a non-empty tkey. A null item or a
        // null or empty key shows the toast without any network call.
        historyAdapter = new HistoryAdapter(getActivity(), item -> {
            if (item != null && item.getTkey() != null && item.getTkey().length() > 0) {
                getAnalysis(item);
            } else {
                Toast.makeText(getActivity(), "No Analysis Data Found.", Toast.LENGTH_LONG).show();
            }
        });

        rvHistory.setAdapter(historyAdapter);

        // The "iq-test" type is sent as the leaderboard's type field. LeaderBoardActivity hides
        // its label for any type other than "level".
        leaderBoardBtnTest.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), LeaderBoardActivity.class);
            intent.putExtra("type", "iq-test");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        });
        ImageView playBtn = view.findViewById(R.id.playBtn);

        // Starting a test sends the level read from the stored user in onCreateView.
        rlStartTest.setOnClickListener(view1 -> iqTestAPI());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreateView, so the views and adapter already exist. Calling
        // getHistory here refreshes the list and average whenever the user returns from a test or
        // an analysis screen.
        getHistory();
    }

    private void startPurchaseActivityAfterAds() {
        Intent intent = new Intent(getActivity(), PurchaseActivity.class);
        intent.putExtra("fromAds", true);
        intent.putExtra("backMainActivity", true);
        startActivityForResult(intent, 2345);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initRewardedAds(boolean fromDTO, AnalysisDTO analysisDTO) {
    }

    /**
     * Posts {"tkey": <key>} for one past result and opens its analysis only when the server
     * reports success.
     */
    private void getAnalysis(History history) {
        // loadLay is a static view owned by MainActivity, so this page only works while hosted by
        // MainActivity after that view is set.
        MainActivity.loadLay.setVisibility(View.VISIBLE);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("tkey", history.getTkey());

        Log.d("TAG", "Request object: " + jsonObject.toString());

        ApiInterface apiInterface = ServiceGenerator.createService(ApiInterface.class, ServiceGenerator.baseUrl);
        Call<JsonObject> call = apiInterface.getAnalysis( "Bearer " + token, jsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                MainActivity.loadLay.setVisibility(View.GONE);
                // A null body (non-success status) parses to null and shows the no-data message.
                AnalysisDTO dto = new Gson().fromJson(response.body(), AnalysisDTO.class);
                if (dto != null) {
                    // Status 1 is the only success value. For any other status, the server's err
                    // text is shown, or a generic message when err is null.
                    if (dto.getStatus() == 1) {
                        openAnalysisActivity(dto);
                    } else {
                        Toast.makeText(getActivity(), dto.getErr() != null ? dto.getErr() : "Something went wrong.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "No Analysis Data Found.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A network failure only hides the overlay; no message is shown, and the user can
                // tap the row again.
                MainActivity.loadLay.setVisibility(View.GONE);
            }
        });
    }

    private void openAnalysisActivity(AnalysisDTO dto) {
        try {
            // The DTO is passed through PreferenceHelper rather than as an intent extra. Any
            // exception from storing it or starting the activity is printed and swallowed, leaving
            // the user on this page with no message.
            PreferenceHelper.setAnalysisDTO(dto);
            Intent intent = new Intent(getContext(), AnalysisActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads every past result together with the average score; it runs on each onResume.
     */
    private void getHistory() {
        MainActivity.loadLay.setVisibility(View.VISIBLE);

        ApiInterface apiInterface = ServiceGenerator.createService(ApiInterface.class, ServiceGenerator.baseUrl);
        Call<JsonObject> call = apiInterface.getTestHistory("Bearer " + token);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                MainActivity.loadLay.setVisibility(View.GONE);
                // A non-success status has no body; like a failure, it leaves the list as it was.
                if (response.body() == null) {
                    return;
                }
                // The body is re-parsed from its JSON string form into HistoryDTO.
                HistoryDTO dto = new Gson().fromJson(response.body().toString(), HistoryDTO.class);
                // The list is shown only when there is at least one entry. A null DTO, null data
                // or empty list shows emptyView and leaves the average text unchanged.
                if (dto != null && dto.getData() != null && dto.getData().size() > 0) {
                    rvHistory.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    historyAdapter.updateList(dto.getData());
                    tvAvgValue.setText(String.valueOf(dto.getAvg()));
                } else {
                    rvHistory.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                MainActivity.loadLay.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Asks the server for a question set at the user's level and opens the test screen with it.
     */
    public void iqTestAPI() {
        MainActivity.loadLay.setVisibility(View.VISIBLE);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("level", level);

        ApiInterface apiInterface = ServiceGenerator.createService(ApiInterface.class, ServiceGenerator.baseUrl);
        Call<JsonObject> call = apiInterface.get_iq_question("Bearer " + token, jsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                MainActivity.loadLay.setVisibility(View.GONE);
                try {
                    Log.d("TAG", "Questions: " + response.body().toString());
                    // The JsonObject body is parsed directly; a null body throws in the log line
                    // above and is caught, and the failure message is shown.
                    IQTest iqTest = new Gson().fromJson(response.body(), IQTest.class);
                    if (iqTest != null) {
                        // The test key is saved in preferences before the test screen starts. The
                        // whole IQTest goes as an extra, which requires it to be Parcelable or
                        // Serializable.
                        PreferenceHelper.setTKey(iqTest.getTkey());
                        Intent intent = new Intent(getContext(), IQTestActivityNew.class);
                        intent.putExtra("iqTest", iqTest);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), "Something went wrong, Please try again later.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(getActivity(), "Something went wrong, Please try again later.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // The user can tap start again.
                MainActivity.loadLay.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Something went wrong, Please try again later.", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
