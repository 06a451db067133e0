/*
 * Lists poll results as rows showing the option text, a rounded percentage and a bar scaled
 * against the largest share. addResults turns a poll's answers and response map into result
 * entries and records the highest value in maxValue. getView reads both to fill, colour and size
 * each row, reusing recycled rows through the holder kept in their tag.
 */
package pt.iol.likeme.ui.task.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pt.iol.likeme.R;
import pt.iol.likeme.poll.PollAnswer;
import pt.iol.likeme.poll.Poll;
import pt.iol.likeme.ui.base.fragments.BaseDialogFragment;

public final class TasksPollResultsAdapter extends ArrayAdapter<PollAnswer> {
    /**
     * The constructor replaces this with the list passed in, so addResults appends to that
     * caller's list.
     */
    public List<PollAnswer> results = new ArrayList<>();
    /**
     * Largest percentage from the latest addResults call; rows equal to it are highlighted and get
     * the full bar width.
     */
    private double maxValue = 0;
    private Context context;
    private int itemLayoutId;
    private BaseDialogFragment fragment;

    public TasksPollResultsAdapter(Context context, BaseDialogFragment fragment, List<PollAnswer> objects) {
        super(context, R.layout.tasks_poll_results_item, objects);
        this.context = context;
        this.fragment = fragment;
        this.itemLayoutId = R.layout.tasks_poll_results_item;
        this.results = objects;
    }

    public void addResults(Poll poll){
        HashMap<String, Double> responses = poll.responses;
        // Reset before each batch, though entries from earlier calls stay in results.
        maxValue = 0;

        for (PollAnswer option : poll.answers){
            double percentage = 0;
            // An option with no response entry is shown as 0.
            if (responses.get(option.id) != null){
                percentage = responses.get(option.id);
            }
            // Percentages are fractions: 0.25 is later shown as 25%.
            results.add(new PollAnswer(option.id, option.text, percentage));

            if (percentage > maxValue){
                maxValue = percentage;
            }
        }
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final PollAnswer answer = results.get(position);
        double percentage = answer.percentage;
        View view;
        ViewHolder holder;

        if (convertView == null) { // Recycling cenas
            view = inflater.inflate(itemLayoutId, null, false);
            holder = new ViewHolder(view, fragment);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        holder.optionText.setText(answer.text);
        // Math.round of percentage*100: 0.256 becomes 26 and is shown as "26%".
        holder.optionVal.setText(Math.round((percentage*100)) +"%");

        // Exact comparison with maxValue: every option tied at the top gets the highlight colour,
        // and when all are zero every row does.
        if(percentage == maxValue) {
            holder.optionVal.setTextColor(ContextCompat.getColor(context, R.color.c5b34b2));
        } else {
            holder.optionVal.setTextColor(ContextCompat.getColor(context, R.color.c8f8e94));
        }

        // Width is measured width times percentage/maxValue. With max 0.5 and 0.25, the bar is
        // half wide. When maxValue is 0, NaN casts to 0. Set once the row is laid out, when the
        // full-width bar has been measured.
        final ViewHolder bar = holder;
        // The lambda captures this bind's holder and percentage; posted updates run in order, so
        // on a recycled row the last bind's width ends up applied.
        holder.optionMaxLayout.post(() -> {
            RelativeLayout.LayoutParams oldLayout = (RelativeLayout.LayoutParams) bar.optionLayout.getLayoutParams();
            oldLayout.width = (int)(bar.optionMaxLayout.getMeasuredWidth() * (((percentage*100)/maxValue)/100));
            bar.optionLayout.setLayoutParams(oldLayout);
        });

        view.setOnClickListener(null);

        return view;
    }

    static class ViewHolder {
        @BindView(R.id.option_max_layout)
        View optionMaxLayout;
        @BindView(R.id.option_layout)
        View optionLayout;
        @BindView(R.id.option_text)
        TextView optionText;
        @BindView(R.id.option_val)
        TextView optionVal;

        /**
         * ViewHolder constructor.
         *
         * @param view     The view
         * @param fragment The fragment, used for the text fonts
         */
        public ViewHolder(View view, BaseDialogFragment fragment) {
            ButterKnife.bind(this, view);
            optionText.setTypeface(fragment.boldTypeface);
            optionVal.setTypeface(fragment.boldTypeface);
        }
    }
}
