/*
 * Displays a paged leaderboard whose list mixes RankData rows with Loader items; getItemViewType
 * gives Loader items type 1 and everything else type 0. updateList appends each new page after
 * dropping the current last element, which lets a page carry its own trailing Loader. Tapping a
 * Loader row passes that Loader's page to Listener.onClickLoadMore, and the resulting rows come
 * back through updateList. A row is highlighted in blue when both its rank and its user name match
 * the current user. Other rows are coloured according to the theme preference.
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

import net.ralvovio.R;
import net.ralvovio.refresh.models.Loader;
import net.ralvovio.refresh.models.RankData;
import net.ralvovio.refresh.utils.PreferenceHelper;

public class LeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until the first updateList call, and getItemCount reports 0 until then. The adapter
     * owns this list; the pages it receives are copied into it with addAll.
     */
    private ArrayList<Object> list;
    private Listener listener;
    private Context context;
    private boolean isLevel;
    /**
     * With "-1" as the starting value, only a row whose rank is "-1" can match until
     * updateCurrentUserRank is called.
     */
    private String currentUserRank = "-1";

    public LeaderAdapter(Listener listener, boolean isLevel) {
        this.isLevel = isLevel;
        this.listener = listener;
    }

    public void updateList(ArrayList<Object> list) {
        if (this.list == null) {
            this.list = new ArrayList<>();
        } else {
            // Removes the last element whatever its type. For example, [r1, r2, Loader(2)] plus
            // the page [r3, Loader(3)] becomes [r1, r2, r3, Loader(3)]. The first call skips this
            // step because the list is freshly created.
            if (this.list.size() > 0) {
                this.list.remove(this.list.size() - 1);
            }
        }
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void updateCurrentUserRank(String rank) {
        // Does not notify the adapter, so rows that are already bound keep their colours until
        // they are rebound.
        this.currentUserRank = rank;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The context is captured here for the colour lookups in onBindViewHolder. RecyclerView
        // always creates a holder before binding it.
        context = parent.getContext();
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lb_list_items, parent, false);
            return new RankViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_loader_button, parent, false);
        return new LoaderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0:
                RankViewHolder rankViewHolder = (RankViewHolder) holder;
                //Create a rank data object and get the required data from the generic list object
                RankData rankData = (RankData) list.get(position);
                //Set the required data on the view holder
                rankViewHolder.tvRank.setText(String.valueOf(rankData.getRank()));
                rankViewHolder.tvName.setText(String.valueOf(rankData.getUser()));
                // Visibility is set in both branches because a recycled holder keeps whatever
                // state it had before.
                if (isLevel) {
                    rankViewHolder.tvLevel.setVisibility(View.VISIBLE);
                    // A null level is shown as empty text rather than the word "null".
                    rankViewHolder.tvLevel.setText(rankData.getLevel() != null ? rankData.getLevel() : "");
                } else {
                    rankViewHolder.tvLevel.setVisibility(View.GONE);
                }
                rankViewHolder.tvIQ.setText(String.valueOf(rankData.getIq()));
                // Both the rank and the name must match, so another user who shares the same rank
                // is not highlighted. The background and all four text colours are set in every
                // branch, so a recycled highlighted row is fully reset.
                if (rankData.getRank().equals(currentUserRank) && PreferenceHelper.getUser().getName().equals(rankData.getUser())) {
                    rankViewHolder.vgItemRank.setBackgroundColor(ContextCompat.getColor(context, R.color.blue));
                    rankViewHolder.tvRank.setTextColor(ContextCompat.getColor(context, R.color.white));
                    rankViewHolder.tvName.setTextColor(ContextCompat.getColor(context, R.color.white));
                    rankViewHolder.tvLevel.setTextColor(ContextCompat.getColor(context, R.color.white));
                    rankViewHolder.tvIQ.setTextColor(ContextCompat.getColor(context, R.color.white));
                } else {
                    // Theme "1" gives a white card with black text; any other value gives the
                    // night card colour with white text.
                    if (PreferenceHelper.getThemeOfApp().equals("1")) {
                        rankViewHolder.vgItemRank.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                        rankViewHolder.tvRank.setTextColor(ContextCompat.getColor(context, R.color.black));
                        rankViewHolder.tvName.setTextColor(ContextCompat.getColor(context, R.color.black));
                        rankViewHolder.tvLevel.setTextColor(ContextCompat.getColor(context, R.color.black));
                        rankViewHolder.tvIQ.setTextColor(ContextCompat.getColor(context, R.color.black));
                    } else {
                        rankViewHolder.vgItemRank.setBackgroundColor(ContextCompat.getColor(context, R.color.primaryCardBackgroundColorNight));
                        rankViewHolder.tvRank.setTextColor(ContextCompat.getColor(context, R.color.white));
                        rankViewHolder.tvName.setTextColor(ContextCompat.getColor(context, R.color.white));
                        rankViewHolder.tvLevel.setTextColor(ContextCompat.getColor(context, R.color.white));
                        rankViewHolder.tvIQ.setTextColor(ContextCompat.getColor(context, R.color.white));
                    }
                }
                break;
            case 1:
                LoaderViewHolder loaderViewHolder = (LoaderViewHolder) holder;
                if (PreferenceHelper.getThemeOfApp() == "1") {
                    loaderViewHolder.btnLoader.setTextColor(ContextCompat.getColor(context, R.color.white));
                } else {
                    loaderViewHolder.btnLoader.setTextColor(ContextCompat.getColor(context, R.color.white));
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is not a Loader is treated as type 0 and is cast to RankData when bound.
        if (list.get(position) instanceof Loader) {
            return 1;
        } else {
            return 0;
        }
    }

    public interface Listener {
        void onClickLoadMore(int page);
    }

    public class RankViewHolder extends RecyclerView.ViewHolder {

        private TextView tvRank, tvName, tvLevel, tvIQ;
        RelativeLayout vgItemRank;

        public RankViewHolder(@NonNull View itemView) {
            super(itemView);
            vgItemRank = itemView.findViewById(R.id.vgItemRank);
            tvRank = itemView.findViewById(R.id.rankTxt);
            tvName = itemView.findViewById(R.id.nameTxt);
            tvLevel = itemView.findViewById(R.id.levelTxt);
            tvIQ = itemView.findViewById(R.id.iqTxt);
        }
    }

    public class LoaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView btnLoader;

        public LoaderViewHolder(@NonNull View itemView) {
            super(itemView);
            btnLoader = itemView.findViewById(R.id.btnLoader);
            btnLoader.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The item is read at click time, and only its page number is passed on; the
                // adapter does not fetch or append anything itself.
                Loader loader = (Loader) list.get(getAdapterPosition());
                listener.onClickLoadMore(loader.getPage());
            }
        }
    }
}
