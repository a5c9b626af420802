/*
 * Shows a horizontal row of question images. Each list entry is a relative path that is appended
 * to a fixed uploads URL and loaded by Glide into the row's ImageView. A tap sends the same full
 * URL back through ListenerClickImage. The adapter keeps a reference to the caller's list rather
 * than a copy, so later changes to that list appear only after the caller notifies the adapter.
 */
package net.ralvovio.refresh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import net.ralvovio.R;

public class HorizontalImageAdapter extends RecyclerView.Adapter<HorizontalImageAdapter.ViewHolderImage> {
    private Context context;
    /**
     * Held by reference and read at bind and click time; a null list gives zero rows.
     */
    private ArrayList<String> list;
    private ListenerClickImage listenerClickImage;

    public HorizontalImageAdapter(Context context, ArrayList<String> list, ListenerClickImage listenerClickImage) {
        this.listenerClickImage = listenerClickImage;
        this.context = context;
        this.list = list;
    }

    public interface ListenerClickImage {
        public void clickImage(String url);
    }

    @NonNull
    @Override
    public ViewHolderImage onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return new ViewHolderImage(layoutInflater.inflate(R.layout.list_item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolderImage holder, int position) {
        String path = list.get(position);
        // A null entry still takes a row but never starts a load; a recycled holder's image is
        // cleared.
        if (path != null) {
            Glide.with(context).load(
                    "https://www.quizsite.example/uploads/questions/" + path
            ).into(holder.ivQuestion);
        } else {
            Glide.clear(holder.ivQuestion);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows nothing instead of failing.
        return list != null ? list.size() : 0;
    }

    public class ViewHolderImage extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView ivQuestion;

        public ViewHolderImage(@NonNull View itemView) {
            super(itemView);
            ivQuestion = itemView.findViewById(R.id.ivQuestion);
            // The listener is attached once per holder. The click handler reads
            // getAdapterPosition() at click time, so a recycled holder reports the item it
            // currently shows.
            ivQuestion.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listenerClickImage != null) {
                // The URL is built with the same prefix as in onBindViewHolder, so the listener
                // receives the address that was displayed.
                listenerClickImage.clickImage("https://www.quizsite.example/uploads/questions/" + list.get(getAdapterPosition()));
            }
        }
    }
}
