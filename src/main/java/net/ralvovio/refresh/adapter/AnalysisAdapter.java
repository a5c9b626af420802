/*
 * Renders one reviewed quiz question per row, and lets the user open an explanation panel under
 * each one. onBindViewHolder reads one AnalysisQuestion from the held list and paints the row from
 * it. Colours, drawables and icons come as resource ids stored on the item. Answers appear either
 * as a four-option grid or as a two-line comparison of given and correct answer. Question, option
 * and explanation images open ZoomImageActivity on tap. The expanded flag lives on the item rather
 * than the view, so ViewHolder.onClick flips it and rebinds every row, which keeps each panel's
 * state right as holders are recycled.
 */
package net.ralvovio.refresh.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import net.ralvovio.R;
import net.ralvovio.ZoomImageActivity;
import net.ralvovio.refresh.models.AnalysisQuestion;
import net.ralvovio.refresh.utils.PreferenceHelper;
import net.ralvovio.refresh.utils.Utils;

public class AnalysisAdapter extends RecyclerView.Adapter<AnalysisAdapter.ViewHolder> {
    /**
     * Used for colour and drawable lookups, for Glide requests and to start ZoomImageActivity, so
     * it must be able to start activities.
     */
    private Context context;

    /**
     * Held by reference as passed in, so the caller's list and the adapter share the same
     * AnalysisQuestion objects, including their expanded flags.
     */
    private ArrayList<AnalysisQuestion> list;
    /**
     * May be null; the click handler checks it before calling.
     */
    private ListenerAnalysisAdapter listener;

    /**
     * No argument is checked: a null list makes getItemCount report zero rows.
     */
    public AnalysisAdapter(Context context, ArrayList<AnalysisQuestion> list, ListenerAnalysisAdapter listener) {
        this.listener = listener;
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates without attaching to the parent, since RecyclerView adds the row view itself.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ViewHolder(inflater.inflate(R.layout.list_item_analysis_question, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AnalysisQuestion item = list.get(position);

        // A theme preference of "1" picks the deasable colour for the row background; any other
        // value, "2" included, picks the night colour.
        if (PreferenceHelper.getThemeOfApp().equals("1")) {
            holder.vgAnalysis.setBackgroundColor(ContextCompat.getColor(context, R.color.deasable));
        } else {
            holder.vgAnalysis.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryNight));
        }
        // The item returns colour resource ids rather than colour values, so they are resolved
        // through ContextCompat on each bind.
        holder.vgCardItem.setBackgroundColor(ContextCompat.getColor(context, item.getCardBackground()));
        holder.tvQuestion.setTextColor(ContextCompat.getColor(context, item.getQuestionTextColor()));

        // A null or empty question blanks the text. Otherwise the question number and ") " are put
        // in front of the converted HTML, so number 3 gives "3) " followed by the question text.
        if (item.getQuestion() != null && item.getQuestion().length() > 0) {
            holder.tvQuestion.setText(item.getQuestionNumber() + ") " + Utils.fromHTML(item.getQuestion()));
        } else {
            holder.tvQuestion.setText("");
        }

        // getOptiontype must not be null, since equals is called on it. "1" shows the four-option
        // grid and "2" shows the two-line group; for any other value neither block runs and
        // neither group's visibility is set.
        if(item.getOptiontype().equals("1")){
            holder.vgFour.setVisibility(View.VISIBLE);
            holder.vgTwo.setVisibility(View.GONE);

            if ((item.getOptions() != null && item.getOptions().size() > 0)) {
                // Only a list of exactly four options fills the grid. Sizes 1 to 3, or 5 and
                // above, reset and hide all four slots, the same as a null or empty list.
                if (item.getOptions().size() == 4) {
                    holder.vgAnswer1.setVisibility(View.VISIBLE);
                    holder.vgAnswer2.setVisibility(View.VISIBLE);
                    holder.vgAnswer3.setVisibility(View.VISIBLE);
                    holder.vgAnswer4.setVisibility(View.VISIBLE);

                    // Option at index i styles slot i+1: each option supplies its own background
                    // drawable id and text colour id.
                    holder.vgAnswer1.setBackgroundResource(item.getOptions().get(0).getBackgroundDrawable());
                    holder.vgAnswer2.setBackgroundResource(item.getOptions().get(1).getBackgroundDrawable());
                    holder.vgAnswer3.setBackgroundResource(item.getOptions().get(2).getBackgroundDrawable());
                    holder.vgAnswer4.setBackgroundResource(item.getOptions().get(3).getBackgroundDrawable());

                    holder.answerText1.setTextColor(ContextCompat.getColor(context, item.getOptions().get(0).getTextColor()));
                    holder.answerText2.setTextColor(ContextCompat.getColor(context, item.getOptions().get(1).getTextColor()));
                    holder.answerText3.setTextColor(ContextCompat.getColor(context, item.getOptions().get(2).getTextColor()));
                    holder.answerText4.setTextColor(ContextCompat.getColor(context, item.getOptions().get(3).getTextColor()));

                    // Text takes priority, so an option with both text and an image shows only the
                    // text. An option with neither hides both views while its slot stays visible.
                    // Slots 2 to 4 below repeat this rule with indices 1 to 3.
                    if (item.getOptions().get(0).getOpans() != null) {
                        holder.answerText1.setVisibility(View.VISIBLE);
                        holder.answerImage1.setVisibility(View.GONE);

                        holder.answerText1.setText(Utils.fromHTML(item.getOptions().get(0).getOpans()));
                    } else if (item.getOptions().get(0).getOpimg() != null) {
                        holder.answerText1.setVisibility(View.GONE);
                        holder.answerImage1.setVisibility(View.VISIBLE);

                        String opimg = item.getOptions().get(0).getOpimg();

                        if (opimg != null) {
                            // Glide loads the option's file name appended to the fixed options
                            // upload address, asynchronously, into the slot's image view.
                            Glide.with(context)
                                    .load("https://www.quiz-site.example/uploads/options/" + opimg)
                                    .into(holder.answerImage1);

                            // The lambda captures opimg, so a tap opens ZoomImageActivity with the
                            // same full address under "image". Setting it replaces the holder,
                            // which the constructor registered as this view's listener.
                            holder.answerImage1.setOnClickListener(view -> {
                                Intent intent = new Intent(context, ZoomImageActivity.class);
                                intent.putExtra("image", "https://www.quiz-site.example/uploads/options/" + opimg);
                                context.startActivity(intent);
                            });
                        }
                    } else {
                        holder.answerText1.setVisibility(View.GONE);
                        holder.answerImage1.setVisibility(View.GONE);
                    }

                    if (item.getOptions().get(1).getOpans() != null) {
                        holder.answerText2.setVisibility(View.VISIBLE);
                        holder.answerImage2.setVisibility(View.GONE);

                        holder.answerText2.setText(Utils.fromHTML(item.getOptions().get(1).getOpans()));
                    } else if (item.getOptions().get(1).getOpimg() != null) {
                        holder.answerText2.setVisibility(View.GONE);
                        holder.answerImage2.setVisibility(View.VISIBLE);

                        String opimg = item.getOptions().get(1).getOpimg();

                        if (opimg != null) {
                            Glide.with(context)
                                    .load("https://www.quiz-site.example/uploads/options/" + opimg)
                                    .into(holder.answerImage2);

                            holder.answerImage2.setOnClickListener(view -> {
                                Intent intent = new Intent(context, ZoomImageActivity.class);
                                intent.putExtra("image", "https://www.quiz-site.example/uploads/options/" + opimg);
                                context.startActivity(intent);
                            });
                        }
                    } else {
                        holder.answerText2.setVisibility(View.GONE);
                        holder.answerImage2.setVisibility(View.GONE);
                    }

                    if (item.getOptions().get(2).getOpans() != null) {
                        holder.answerText3.setVisibility(View.VISIBLE);
                        holder.answerImage3.setVisibility(View.GONE);

                        holder.answerText3.setText(Utils.fromHTML(item.getOptions().get(2).getOpans()));
                    } else if (item.getOptions().get(2).getOpimg() != null) {
                        holder.answerText3.setVisibility(View.GONE);
                        holder.answerImage3.setVisibility(View.VISIBLE);

                        String opimg = item.getOptions().get(2).getOpimg();

                        if (opimg != null) {
                            Glide.with(context)
                                    .load("https://www.quiz-site.example/uploads/options/" + opimg)
                                    .into(holder.answerImage3);

                            holder.answerImage3.setOnClickListener(view -> {
                                Intent intent = new Intent(context, ZoomImageActivity.class);
                                intent.putExtra("image", "https://www.quiz-site.example/uploads/options/" + opimg);
                                context.startActivity(intent);
                            });
                        }
                    } else {
                        holder.answerText3.setVisibility(View.GONE);
                        holder.answerImage3.setVisibility(View.GONE);
                    }

                    if (item.getOptions().get(3).getOpans() != null) {
                        holder.answerText4.setVisibility(View.VISIBLE);
                        holder.answerImage4.setVisibility(View.GONE);

                        holder.answerText4.setText(Utils.fromHTML(item.getOptions().get(3).getOpans()));
                    } else if (item.getOptions().get(3).getOpimg() != null) {
                        holder.answerText4.setVisibility(View.GONE);
                        holder.answerImage4.setVisibility(View.VISIBLE);

                        String opimg = item.getOptions().get(3).getOpimg();

                        if (opimg != null) {
                            Glide.with(context)
                                    .load("https://www.quiz-site.example/uploads/options/" + opimg)
                                    .into(holder.answerImage4);

                            holder.answerImage4.setOnClickListener(view -> {
                                Intent intent = new Intent(context, ZoomImageActivity.class);
                                intent.putExtra("image", "https://www.quiz-site.example/uploads/options/" + opimg);
                                context.startActivity(intent);
                            });
                        }
                    } else {
                        holder.answerText4.setVisibility(View.GONE);
                        holder.answerImage4.setVisibility(View.GONE);
                    }
                } else {
                    // With the wrong option count, all four slots are set to white and hidden
                    // along with their text and image views, so nothing bound for an earlier row
                    // stays in the grid.
                    holder.vgAnswer1.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                    holder.vgAnswer2.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                    holder.vgAnswer3.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                    holder.vgAnswer4.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

                    holder.vgAnswer1.setVisibility(View.GONE);
                    holder.vgAnswer2.setVisibility(View.GONE);
                    holder.vgAnswer3.setVisibility(View.GONE);
                    holder.vgAnswer4.setVisibility(View.GONE);

                    holder.answerText1.setVisibility(View.GONE);
                    holder.answerText2.setVisibility(View.GONE);
                    holder.answerText3.setVisibility(View.GONE);
                    holder.answerText4.setVisibility(View.GONE);
                    holder.answerImage1.setVisibility(View.GONE);
                    holder.answerImage2.setVisibility(View.GONE);
                    holder.answerImage3.setVisibility(View.GONE);
                    holder.answerImage4.setVisibility(View.GONE);

                }
            } else {
                // A null or empty option list gets the same reset as a wrong count.
                holder.vgAnswer1.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                holder.vgAnswer2.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                holder.vgAnswer3.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                holder.vgAnswer4.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

                holder.vgAnswer1.setVisibility(View.GONE);
                holder.vgAnswer2.setVisibility(View.GONE);
                holder.vgAnswer3.setVisibility(View.GONE);
                holder.vgAnswer4.setVisibility(View.GONE);

                holder.answerText1.setVisibility(View.GONE);
                holder.answerText2.setVisibility(View.GONE);
                holder.answerText3.setVisibility(View.GONE);
                holder.answerText4.setVisibility(View.GONE);
                holder.answerImage1.setVisibility(View.GONE);
                holder.answerImage2.setVisibility(View.GONE);
                holder.answerImage3.setVisibility(View.GONE);
                holder.answerImage4.setVisibility(View.GONE);

            }
        } else if(item.getOptiontype().equals("2")){
            holder.vgFour.setVisibility(View.GONE);
            holder.vgTwo.setVisibility(View.VISIBLE);

            // Both the given and the correct answer are needed. If either is null, both lines and
            // their containers are hidden.
            if ((item.getAns() != null && item.getAnswered() != null)) {


                holder.vgTwoAnswer1.setVisibility(View.VISIBLE);
                holder.vgTwoAnswer2.setVisibility(View.VISIBLE);

                holder.vgTwoanswerText1.setVisibility(View.VISIBLE);
                holder.vgTwoanswerText2.setVisibility(View.VISIBLE);

                // toString is called on both values, so neither can be null here; the outer check
                // guarantees that.
                holder.vgTwoanswerText1.setText("Your answer - "+item.getAnswered().toString());
                holder.vgTwoanswerText2.setText("Correct answer - "+item.getAns().toString());

                // Equal answers colour both lines green. For example, given "B" with correct "B"
                // gives two green lines, while given "A" with correct "B" colours the first line
                // red and the second green. The correct-answer line is green in both cases.
                if (item.getAnswered().equals(item.getAns())) {
                    holder.vgTwoanswerText1.setTextColor(ContextCompat.getColor(context, R.color.green));
                    holder.vgTwoanswerText2.setTextColor(ContextCompat.getColor(context, R.color.green));
                }else{
                    holder.vgTwoanswerText1.setTextColor(ContextCompat.getColor(context, R.color.red));
                    holder.vgTwoanswerText2.setTextColor(ContextCompat.getColor(context, R.color.green));
                }
            } else {
                holder.vgTwoAnswer1.setVisibility(View.GONE);
                holder.vgTwoAnswer2.setVisibility(View.GONE);


                holder.vgTwoanswerText1.setVisibility(View.GONE);
                holder.vgTwoanswerText2.setVisibility(View.GONE);

            }
        }


        // Only the first question image is used. A list whose first entry is null hides the view,
        // as an empty or null list does.
        if (item.getQueimg() != null && item.getQueimg().size() > 0) {
            if (item.getQueimg().get(0) != null) {
                // Kept in a local so the click listener below can capture it as an effectively
                // final value.
                String path = item.getQueimg().get(0);

                holder.ivQuestionImage.setVisibility(View.VISIBLE);

                Glide.with(context)
                        .load("https://www.quiz-site.example/uploads/questions/" + item.getQueimg().get(0))
                        .into(holder.ivQuestionImage);

                // A fresh listener is attached on every bind, replacing the one from the holder's
                // previous row, so a tap always opens this row's image.
                holder.ivQuestionImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (path != null) {
                            Intent intent = new Intent(context, ZoomImageActivity.class);
                            intent.putExtra("image", "https://www.quiz-site.example/uploads/questions/" + path);
                            context.startActivity(intent);
                        }
                    }
                });
            } else {
                holder.ivQuestionImage.setVisibility(View.GONE);
            }
        } else {
            holder.ivQuestionImage.setVisibility(View.GONE);
        }

        // The item's expanded flag chooses both the header icon, whose ids come from the item, and
        // whether the explanation text and image group is shown.
        if (item.isExpanded()) {
            holder.ivExpandCollapse.setImageResource(item.getCollapseIcon());
            holder.vgExplTxAndIv.setVisibility(View.VISIBLE);
        } else {
            holder.ivExpandCollapse.setImageResource(item.getExpandIcon());
            holder.vgExplTxAndIv.setVisibility(View.GONE);
        }

        // The header and its parent use the same drawable id, and the label colour is applied to
        // both the header label and the explanation text.
        holder.vgViewExplaination.setBackground(ContextCompat.getDrawable(context, item.getExplainationCardBackground()));
        holder.tvExpandCollapse.setTextColor(ContextCompat.getColor(context, item.getViewExplainationLabelTextColor()));
        holder.tvExplaination.setTextColor(ContextCompat.getColor(context, item.getViewExplainationLabelTextColor()));
        holder.vgViewExplainationParent.setBackground(ContextCompat.getDrawable(context, item.getExplainationCardBackground()));
        // A null explanation hides the whole explanation area and also clears the image and text
        // views inside it.
        if (item.getExp() != null) {

            holder.vgViewExplainationParent.setVisibility(View.VISIBLE);

            // If the explanation contains an inline PNG or JPEG Base64 data marker, its text is
            // not rendered. The picture comes instead from the item's separate Base64 string, and
            // the text view is emptied.
            if (!(item.getExp().contains("data:image/png;base64,") || item.getExp().contains("data:image/jpeg;base64,"))) {
                holder.ivExplaination.setVisibility(View.GONE);
                holder.tvExplaination.setText(Utils.fromHTML(item.getExp()));
            } else {
                if (item.getBase64String() != null) {
                    // Base64.DEFAULT expects the standard alphabet and ignores line breaks;
                    // malformed input makes Base64.decode throw IllegalArgumentException.
                    // BitmapFactory.decodeByteArray returns null when the bytes are not an image,
                    // which leaves the view blank and makes the tap below do nothing. Decoding
                    // repeats on every bind, on the calling thread.
                    byte[] decodedBytes = Base64.decode(item.getBase64String(), Base64.DEFAULT);
                    final Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);

                    holder.ivExplaination.setVisibility(View.VISIBLE);
                    holder.ivExplaination.setImageBitmap(decodedBitmap);

                    holder.ivExplaination.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (decodedBitmap != null) {
                                try {
                                    Intent intent = new Intent(context, ZoomImageActivity.class);
                                    // The Base64 text, not the decoded bitmap, is handed over
                                    // under "decodedString".
                                    intent.putExtra("decodedString", item.getBase64String());
                                    context.startActivity(intent);
                                } catch (Exception e) {
                                    // Fall back to handing the image over through preferences
                                    PreferenceHelper.setBase64Image(item.getBase64String());
                                    // ZoomImageActivity receives only the "hugeString" flag here
                                    // and has to read the image back from preferences, which is
                                    // why the write above must come before startActivity.
                                    Intent intent = new Intent(context, ZoomImageActivity.class);
                                    intent.putExtra("hugeString", true);
                                    context.startActivity(intent);
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    // The image stands in for the explanation, so any text left from an earlier
                    // bind is cleared.
                    holder.tvExplaination.setText("");
                } else {
                    // The marker is present but there is no Base64 string, so the panel stays
                    // visible with no text and no image.
                    holder.ivExplaination.setVisibility(View.GONE);
                    holder.tvExplaination.setText("");
                }
            }
        } else {
            holder.vgViewExplainationParent.setVisibility(View.GONE);
            holder.ivExplaination.setVisibility(View.GONE);
            holder.tvExplaination.setText("");
        }
    }

    @Override
    public int getItemCount() {
        // Returns zero while the list is null, so RecyclerView never calls onBindViewHolder in
        // that state.
        return list != null ? list.size() : 0;
    }

    /**
     * Fired only when a collapsed explanation is being opened, never when one is closed. It has no
     * parameters, so the receiver cannot tell which row was tapped.
     */
    public interface ListenerAnalysisAdapter {
        void onClickViewExplaination();
    }

    /**
     * A non-static inner class, so it can reach the adapter's list and listener and call
     * notifyDataSetChanged.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout vgAnalysis, vgCardItem;

        TextView tvQuestion;
        ImageView ivQuestionImage;

        RelativeLayout vgViewExplaination;
        LinearLayout vgExplTxAndIv;
        ImageView ivExpandCollapse;
        TextView tvExplaination;
        ImageView ivExplaination;
        LinearLayout vgViewExplainationParent;

        LinearLayout vgFour, vgAnswer1, vgAnswer2, vgAnswer3, vgAnswer4;
        TextView answerText1, answerText2, answerText3, answerText4;
        ImageView answerImage1, answerImage2, answerImage3, answerImage4;

        LinearLayout vgTwo, vgTwoAnswer1, vgTwoAnswer2;
        TextView vgTwoanswerText1, vgTwoanswerText2;


        TextView tvExpandCollapse;

        public ViewHolder(View itemView) {
            super(itemView);

            vgAnalysis = itemView.findViewById(R.id.vgAnalysis);
            vgCardItem = itemView.findViewById(R.id.vgCardItem);

            tvQuestion = itemView.findViewById(R.id.tvQuestion);
            ivQuestionImage = itemView.findViewById(R.id.ivQuestionImage);

            vgViewExplaination = itemView.findViewById(R.id.vgViewExplaination);
            vgExplTxAndIv = itemView.findViewById(R.id.vgExplTxAndIv);
            // The holder is the click listener for the explanation header and the four option
            // images. onClick acts only on the header's id, and bind replaces an option image's
            // listener whenever that option shows an image.
            vgViewExplaination.setOnClickListener(this);
            ivExpandCollapse = itemView.findViewById(R.id.ivExpandCollapse);
            tvExplaination = itemView.findViewById(R.id.tvExplaination);
            ivExplaination = itemView.findViewById(R.id.ivExplaination);
            vgViewExplainationParent = itemView.findViewById(R.id.vgViewExplainationParent);


            vgFour = itemView.findViewById(R.id.vgFour);
            vgAnswer1 = itemView.findViewById(R.id.vgAnswer1);
            vgAnswer2 = itemView.findViewById(R.id.vgAnswer2);
            vgAnswer3 = itemView.findViewById(R.id.vgAnswer3);
            vgAnswer4 = itemView.findViewById(R.id.vgAnswer4);

            answerText1 = itemView.findViewById(R.id.answerText1);
            answerText2 = itemView.findViewById(R.id.answerText2);
            answerText3 = itemView.findViewById(R.id.answerText3);
            answerText4 = itemView.findViewById(R.id.answerText4);

            answerImage1 = itemView.findViewById(R.id.answerImage1);
            answerImage1.setOnClickListener(this);
            answerImage2 = itemView.findViewById(R.id.answerImage2);
            answerImage2.setOnClickListener(this);
            answerImage3 = itemView.findViewById(R.id.answerImage3);
            answerImage3.setOnClickListener(this);
            answerImage4 = itemView.findViewById(R.id.answerImage4);
            answerImage4.setOnClickListener(this);


            vgTwo = itemView.findViewById(R.id.vgTwo);
            vgTwoAnswer1 = itemView.findViewById(R.id.vgTwoAnswer1);
            vgTwoAnswer2 = itemView.findViewById(R.id.vgTwoAnswer2);


            vgTwoanswerText1 = itemView.findViewById(R.id.vgTwoanswerText1);
            vgTwoanswerText2 = itemView.findViewById(R.id.vgTwoanswerText2);

            tvExpandCollapse = itemView.findViewById(R.id.tvExpandCollapse);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == vgViewExplaination.getId()) {
                // getAdapterPosition is NO_POSITION (-1) while a layout change is pending; such a
                // tap is ignored.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // The position is read again after the NO_POSITION check, so it indexes the list
                // as the adapter currently sees it.
                AnalysisQuestion item = list.get(getAdapterPosition());

                // The listener is told before the toggle, and only on the collapsed-to-open
                // transition.
                if (!item.isExpanded()) {
                    if (listener != null) {
                        listener.onClickViewExplaination();
                    }
                }

                // The state is written to the item, not the view. notifyDataSetChanged then
                // rebinds every row, not just this one, and onBindViewHolder applies the new icon
                // and panel visibility.
                item.setExpanded(!item.isExpanded());
                notifyDataSetChanged();
            }
        }
    }
}
