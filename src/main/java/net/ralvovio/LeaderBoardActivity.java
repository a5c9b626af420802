/*
 * Shows a paged leaderboard, with the ranking chosen by the "type" extra, together with the
 * current user's own rank row. onCreate sets the theme before super.onCreate, reads the token and
 * level from the stored user, and loads page 1. The adapter's loader row calls back to load each
 * later page. Each page request posts p and type with the Bearer token. On success it rewrites the
 * user row and gives the adapter the ranked entries, plus a Loader when more pages remain. Both
 * the back button and system back start MainActivity without animation and finish this screen.
 */
package net.ralvovio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import net.ralvovio.refresh.adapter.LeaderAdapter;
import net.ralvovio.refresh.models.Loader;
import net.ralvovio.refresh.models.RankDataDTO;
import net.ralvovio.refresh.models.User;
import net.ralvovio.refresh.utils.PreferenceHelper;
import net.ralvovio.webservice.ApiInterface;
import net.ralvovio.webservice.ServiceGenerator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import de.hdodenhof.circleimageview.CircleImageView;

public class LeaderBoardActivity extends Activity {
    String nightBtn = "";
    String level = "";
    String token = "";
    RecyclerView rvLevelRank;
    Model model;
    LeaderAdapter leaderAdapter;
    String resp;
    ArrayList<Model> main_model;
    RelativeLayout loadLay;

    /**
     * Used only for the first request in onCreate; later pages come from the Loader's page number.
     */
    private int pageNumber = 1;
    /**
     * Replaced in onCreate by the required "type" extra, for example "level" or "iq-test".
     */
    private String typeValue = "level";
    private TextView tvLabelText;
    /**
     * True only for type "level"; it is passed to the adapter when the adapter is built.
     */
    private boolean isLevel = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView for the inflated views to
        // use it. Theme value "2" selects night, and any other value selects light.
        if (PreferenceHelper.getThemeOfApp().equals("2")) {
            {
                setTheme(R.style.AppTheme_Base_Night);
            }
        } else {
            {
                setTheme(R.style.AppTheme_Base_Light);
            }
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.leaderboard);
        loadLay = findViewById(R.id.loadLay);
        rvLevelRank = findViewById(R.id.lbList);
        tvLabelText = findViewById(R.id.tvLabelText);
        TextView tHeader = findViewById(R.id.tvHeaderText);
        ImageView back = findViewById(R.id.backBtn);

        typeValue = getIntent().getStringExtra("type");
        // The extra must be present, because equals is called on it. With "iq-test", isLevel stays
        // false and the label is hidden, though it still takes up its space.
        if (typeValue.equals("level")) {
            isLevel = true;
        } else {
            tvLabelText.setVisibility(View.INVISIBLE);
        }

        // Unlike the IQ test page, the stored user is read here without a null check, so a user
        // must be stored before this screen opens.
        User user = PreferenceHelper.getUser();
        level = user.getLevel();
        token = user.getToken();

        // The loader row reports the page it was added for; fetch the next one
        leaderAdapter = new LeaderAdapter(page -> leaderList(page + 1), isLevel);

        rvLevelRank.setLayoutManager(new LinearLayoutManager(this));
        rvLevelRank.setAdapter(leaderAdapter);

        tHeader.setText("Leaderboard");
        back.setOnClickListener(view -> {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
        });

        leaderList(pageNumber);
    }

    public void leaderList(int pageNo) {
        loadLay.setVisibility(View.VISIBLE);
        JsonObject jsonObject = new JsonObject();
        // The page number is sent as a string, for example "2" for the second page.
        jsonObject.addProperty("p", String.valueOf(pageNo));
        jsonObject.addProperty("type", typeValue);
        ApiInterface apiInterface = ServiceGenerator.createService(ApiInterface.class, ServiceGenerator.baseUrl);
        Call<JsonObject> call = apiInterface.paginationRank("Bearer " + token, jsonObject);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                loadLay.setVisibility(View.GONE);
                try {
                    String data = response.body().toString();
                    if (data.startsWith("{")) {
                        resp = "[" + response.body().toString() + "]";
                    }
                    RankDataDTO rankDataDTO = new Gson().fromJson(response.body().toString(), RankDataDTO.class);
                    if (rankDataDTO != null) {
                        TextView rankTxt = findViewById(R.id.rankTxt);
                        TextView nameTxt = findViewById(R.id.nameTxt);
                        TextView levelTxt = findViewById(R.id.levelTxt);
                        TextView iqTxt = findViewById(R.id.iqTxt);
                        CircleImageView icon = findViewById(R.id.icon);

                        // The user's row is rewritten from every page's response. The displayed
                        // name comes from the stored user, not from the response.
                        rankTxt.setText(String.valueOf(rankDataDTO.getUserData().getRank()));
                        nameTxt.setText(PreferenceHelper.getUser().getName());
                        levelTxt.setText(rankDataDTO.getUserData().getLevel());
                        iqTxt.setText(String.valueOf(rankDataDTO.getUserData().getIq()));

                        ArrayList<Object> list = new ArrayList<>();
                        list.addAll(rankDataDTO.getRankData());
                        // When more pages exist, a Loader tagged with this page is appended. For
                        // example, page 1 with hasNext adds Loader(1), and reaching it makes the
                        // adapter request page 2.
                        if (rankDataDTO.isHasNext()) {
                            list.add(new Loader(pageNo));
                        }

                        leaderAdapter.updateList(list);
                        // The rank falls back to "-1" if reading it throws.
                        String rank = "-1";
                        try {
                            rank = rankDataDTO.getUserData().getRank();
                        } catch (Exception ex) {
                        }
                        leaderAdapter.updateCurrentUserRank(rank);
                    }

                } catch (Exception ex) {
                    // Any exception, including the null body of a non-success status, is only
                    // printed, so the list keeps what it had.
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                loadLay.setVisibility(View.GONE);
                // A network failure is only logged; nothing is shown to the user and no retry is
                // made.
                Log.e("response-failure", call.toString());
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is handled the same way as the back button: MainActivity is started without
        // animation.
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }
}
