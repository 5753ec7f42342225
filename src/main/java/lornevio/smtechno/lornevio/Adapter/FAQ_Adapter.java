/*
 * Shows FAQ entries as RecyclerView rows, each with a question and an answer under a text label,
 * taken from three parallel lists indexed by position. The row count comes from the ID list, so
 * the question and answer lists must be at least as long.
 */
package lornevio.smtechno.lornevio.Adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lornevio.smtechno.lornevio.R;
import lornevio.smtechno.lornevio.URL;

import java.util.ArrayList;

public class FAQ_Adapter extends RecyclerView.Adapter<FAQ_Adapter.ViewHolder> {


    private static LayoutInflater inflater = null;
    private Activity activity;
    private Context context;

    public static String URL = "";
    URL url = new URL();

    ArrayList<String> ALFAQID = new ArrayList<String>();
    ArrayList<String> ALQue = new ArrayList<String>();
    ArrayList<String> ALAns = new ArrayList<String>();


    public FAQ_Adapter(Context context, ArrayList<String> AL_FAQID,
                       ArrayList<String> AL_Que,
                       ArrayList<String> AL_Ans) {

        this.context = context;
        this.ALFAQID = AL_FAQID;
        this.ALQue = AL_Que;
        this.ALAns = AL_Ans;

    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtQue;
        public TextView txtAns;

        public ViewHolder(View v) {
            super(v);
            txtQue = (TextView) v.findViewById(R.id.txtQue);
            txtAns = (TextView) v.findViewById(R.id.txtAns);

        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_faq, null);
        // Copies the base address from the URL instance into the static field each time a holder
        // is created.
        URL = url.URL;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {


        // The literal text "null" shows blank; otherwise, e.g., "How to log in?" shows as
        // "Question: How to log in?".
        if (ALQue.get(position).toString().equals("null")) {
            holder.txtQue.setText("");
        } else {
            holder.txtQue.setText("Question: " + ALQue.get(position));
        }

        // Answers follow the same rule, with the prefix "Answer: ".
        if (ALAns.get(position).toString().equals("null")) {
            holder.txtAns.setText("");
        } else {
            holder.txtAns.setText("Answer: " + ALAns.get(position));
        }
    }


    @Override
    public int getItemCount() {
        // Uses the size of the ID list, which is never shown; binding reads ALQue and ALAns at
        // each position below it.
        return ALFAQID.size();
    }
}
