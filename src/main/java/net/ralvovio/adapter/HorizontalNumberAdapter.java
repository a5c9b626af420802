/*
 * Drives a horizontal strip of question numbers, one cell per question, where the current question
 * is highlighted and answered ones are styled apart. The constructor copies the given questions
 * into the adapter's own list and builds matching labels. Every later method edits flags on those
 * same Question objects and then calls notifyDataSetChanged, so onBindViewHolder restyles all
 * cells. Taps go through ViewHolder, which moves the current flag and reports the question to
 * HorizontalListener.
 */
package net.ralvovio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.ralvovio.R;
import net.ralvovio.models.Question;

/*
 * Description - Shows horizontal Q number list
 */
public class HorizontalNumberAdapter extends RecyclerView.Adapter<HorizontalNumberAdapter.ViewHolder> {

    public interface HorizontalListener {
        void onClickNumber(Question question);
    }

    private Context context;
    private HorizontalListener listener;
    private ArrayList<Question> list = new ArrayList<>();
    private ArrayList<String> numbers = new ArrayList<>();

    public HorizontalNumberAdapter(final Context context, final ArrayList<Question> list, int position, final HorizontalListener mListener) {
        this.context = context;
        int i = 0;
        while (i < list.size()) {
            Question m = list.get(i);
            // Only the question at position is flagged current here; flags already set on other
            // questions stay as they are.
            if (i == position) m.setCurrentSelected(true);
            this.list.add(m);
            i++;
            // The label is added after i is incremented, so labels are 1-based: index 0 gets "1"
            // and index 4 gets "5".
            numbers.add(String.valueOf(i));
        }
        listener = mListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return new ViewHolder(layoutInflater.inflate(R.layout.list_item_horizontal_number, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Question m = list.get(position);
        String number = numbers.get(position);

        holder.tvNumber.setText(number);

        // Styles are chosen in priority order: the current question wins even if answered, then
        // answered, then everything else.
        if (m.isCurrentSelected()) {
            holder.tvNumber.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_horizontal_number_current));
            holder.tvNumber.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else if (m.isAnswered()) {
            holder.tvNumber.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_horizontal_number_visited_light));
            holder.tvNumber.setTextColor(ContextCompat.getColor(context, R.color.green));
        } else {
            holder.tvNumber.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_horizontal_number_non_visited_light));
            holder.tvNumber.setTextColor(ContextCompat.getColor(context, R.color.dark_gray));
        }
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    /**
     * Any failure, such as an index outside 0 to size minus 1, returns null rather than throwing.
     */
    public Question getQuestionByIndex(int index) {
        try {
            return list.get(index);
        } catch (Exception e) {
            return null;
        }
    }

    public void updateQuestionState(Question question) {
        for (Question q : list) {
            if (question.getQuestionNumber() == q.getQuestionNumber()) {
                // Replaces by index questionNumber minus 1, so question number 1 must sit at index
                // 0; only the first matching number triggers a replacement.
                list.set(question.getQuestionNumber() - 1, question);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public ArrayList<Question> getUpdatedList() {
        // Returns the adapter's own list, so a caller's edits change what is shown on the next
        // bind.
        return list;
    }

    public void setChoice(Question question) {
        for (Question q : list) {
            if (q.getQid().equals(question.getQid())) {
                // Copies the four choices onto the adapter's own object instead of replacing it,
                // so its selection and answered flags are kept.
                q.setChoice1(question.getChoice1());
                q.setChoice2(question.getChoice2());
                q.setChoice3(question.getChoice3());
                q.setChoice4(question.getChoice4());
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void submittedAnswer(Question q) {
        for (Question qq : list) {
            if (qq.getQid().equals(q.getQid())) {
                // After this the cell binds with the answered style unless the question is also
                // current.
                qq.setAnswered(true);
                qq.setAnsweredWithOption(true);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void indicateCurrentQuestion(int position) {
        // Clearing every flag first leaves exactly one current question; position must be a valid
        // index or list.get throws.
        for (Question question : list) {
            question.setCurrentSelected(false);
        }
        list.get(position).setCurrentSelected(true);
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvNumber;

        public ViewHolder(View itemView) {
            super(itemView);
            tvNumber = itemView.findViewById(R.id.tvNumber);
            tvNumber.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A tap while the position is pending (-1, before the next layout pass) is ignored.
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                // Same clear-then-set as indicateCurrentQuestion; the listener hears of the choice
                // before the cells are redrawn.
                for (Question m : list) m.setCurrentSelected(false);
                Question question = list.get(getAdapterPosition());
                question.setCurrentSelected(true);
                listener.onClickNumber(question);
                notifyDataSetChanged();
            }
        }
    }
}
