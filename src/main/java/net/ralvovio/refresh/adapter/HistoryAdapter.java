/*
 * Lists past quiz results, one row per History entry showing date, remark and score, styled for
 * the app theme. The adapter has no list until updateList supplies one, so it shows zero rows
 * before that. updateList copies the given entries into its own list in reversed order and rebinds
 * everything. A tap on a row's Analyze label passes that row's History to the listener given at
 * construction.
 */
package net.ralvovio.refresh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import net.ralvovio.R;
import net.ralvovio.refresh.models.History;
import net.ralvovio.refresh.utils.PreferenceHelper;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {
    private ArrayList<History> list;
    private Context context;
    private HistoryListener historyListener;

    /**
     * The list stays null until the first updateList, and getItemCount reports zero until then.
     */
    public HistoryAdapter(Context context, HistoryListener historyListener) {
        this.context = context;
        this.historyListener = historyListener;
    }

    public void updateList(ArrayList<History> list) {
        // Created once and then cleared and refilled, so the adapter keeps its own list object
        // separate from the caller's.
        if (this.list == null) {
            this.list = new ArrayList<>();
        }
        this.list.clear();
        // The argument is reversed in place before copying, so the caller's list is flipped as
        // well. For example, a passed list a, b, c leaves the caller holding c, b, a and produces
        // rows in that order.
        Collections.reverse(list);
        this.list.addAll(list);
        // Rebinds every row, since the whole content may have changed.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ViewHolder(inflater.inflate(R.layout.list_item_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        History item = list.get(position);

        holder.tvDate.setText(item.getDate());
        holder.tvHistoryRank.setText(item.getRemark());
        holder.tvHistoryRankNumber.setText(item.getScore());

        // A theme preference of "2" selects the dark background, rank drawable and black divider.
        // Any other value selects the light set, and every row sets all three each time, so
        // recycled rows follow the current theme.
        if(PreferenceHelper.getThemeOfApp().equals("2")){
            holder.vgHistoryItem.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryNight));
            holder.tvHistoryRank.setBackgroundResource(R.drawable.bg_rank_history_dark_theme);
            holder.vDividerLine.setBackgroundColor(ContextCompat.getColor(context, R.color.black));
        }else {
            holder.vgHistoryItem.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            holder.tvHistoryRank.setBackgroundResource(R.drawable.bg_rank_history_light_theme);
            holder.vDividerLine.setBackgroundColor(ContextCompat.getColor(context, R.color.grayLight));
        }
    }

    @Override
    public int getItemCount() {
        // Null-safe, so an adapter attached before updateList shows an empty list.
        return list != null ? list.size() : 0;
    }

    /**
     * Receives the tapped row's History entry itself, not its position.
     */
    public interface HistoryListener {
        void clickOfAnalyze(History item);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout vgHistoryItem;
        View vDividerLine;
        TextView tvDate;
        TextView tvHistoryRank;
        TextView tvHistoryRankNumber;
        TextView tvAnalyze;

        public ViewHolder(View itemView) {
            super(itemView);

            vgHistoryItem = itemView.findViewById(R.id.vgHistoryItem);
            vDividerLine = itemView.findViewById(R.id.vDividerLine);

            tvDate = itemView.findViewById(R.id.tvDate);
            tvHistoryRank = itemView.findViewById(R.id.tvHistoryRank);
            tvHistoryRankNumber = itemView.findViewById(R.id.tvHistoryRankNumber);
            tvAnalyze = itemView.findViewById(R.id.tvAnalyze);

            // Only the Analyze label gets a listener; taps elsewhere on the row do nothing.
            tvAnalyze.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Only the Analyze label is registered, so only taps on it reach here. A tap while
            // the position is pending (-1) is ignored.
            if (historyListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                historyListener.clickOfAnalyze(list.get(getAdapterPosition()));
            }
        }
    }
}
