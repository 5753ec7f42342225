/*
 * Lists people as cards showing name, address, age and a photo, and opens CIDShowPersonActivity
 * with the tapped person's ID. The five lists are parallel by position, and the ID list sets the
 * row count, so the others must be at least as long. A text value that is the literal "null" is
 * left blank instead of getting its "Name: ", "Address: " or "Age: " prefix. The photo URL is
 * built from a folder address on the URL object joined with the row's file name.
 */
package lornevio.smtechno.lornevio.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import lornevio.smtechno.lornevio.CIDShowPersonActivity;
import lornevio.smtechno.lornevio.R;
import lornevio.smtechno.lornevio.URL;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class View_Person_Adapter extends RecyclerView.Adapter<View_Person_Adapter.ViewHolder> {
    /**
     * Static and shared by all instances; refreshed from the URL object whenever a holder is
     * created.
     */
    public static String URL = "";
    ArrayList<String> ALID = new ArrayList<String>();
    ArrayList<String> ALTitle = new ArrayList<String>();
    ArrayList<String> ALAddress = new ArrayList<String>();
    ArrayList<String> ALImg = new ArrayList<String>();
    ArrayList<String> ALAge = new ArrayList<String>();
    private static LayoutInflater inflater = null;
    private Activity activity;
    URL url = new URL();
    private Context context;

    /**
     * Argument order is ID, title, address, image, age; passing the lists in another order
     * silently swaps the shown fields.
     */
    public View_Person_Adapter(Context context, ArrayList<String> ALID, ArrayList<String> ALTitle, ArrayList<String> ALAddress
            , ArrayList<String> ALImg, ArrayList<String> ALAge) {
        this.context = context;
        this.ALID = ALID;
        this.ALTitle = ALTitle;
        this.ALAddress = ALAddress;
        this.ALImg = ALImg;
        this.ALAge = ALAge;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with a null parent, so layout parameters on the card's XML root are not
        // applied.
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_person, null);
        URL = url.URL;
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        return viewHolder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName;
        public TextView txtAddress;
        public TextView txtAge;
        CircleImageView imgMissing;
        LinearLayout Lin1;

        public ViewHolder(final View itemView) {
            super(itemView);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
            txtAddress = (TextView) itemView.findViewById(R.id.txtAddress);
            txtAge = (TextView) itemView.findViewById(R.id.txtAge);
            imgMissing = (CircleImageView) itemView.findViewById(R.id.imgMissing);
            Lin1 = (LinearLayout) itemView.findViewById(R.id.Lin1);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int i) {

        String s = ALTitle.get(i).toString();
        if (s.equals("null")) {
            holder.txtName.setText("");
        } else {
            holder.txtName.setText("Name: " + ALTitle.get(i));
        }

        String s1 = ALAddress.get(i).toString();
        if (s1.equals("null")) {
            holder.txtAddress.setText("");
        } else {
            holder.txtAddress.setText("Address: " + ALAddress.get(i));
        }

        // For example, an age of "34" shows "Age: 34", while "null" shows an empty line.
        String s2 = ALAge.get(i).toString();
        if (s2.equals("null")) {
            holder.txtAge.setText("");
        } else {
            holder.txtAge.setText("Age: " + ALAge.get(i));
        }

        // Memory caching is skipped, so each bind reads from the disk cache or the network.
        // DiskCacheStrategy.ALL keeps both the downloaded file and the resized result on disk. The
        // placeholder shows until the image is ready.
        Glide.with(context).load(url.Miss_Image_URL + "/" + ALImg.get(i)).placeholder(R.drawable.noimage)
                .skipMemoryCache(true).fitCenter().dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.imgMissing);


        holder.Lin1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the ID is passed; the next screen gets nothing else from these lists.
                Intent i2 = new Intent(context, CIDShowPersonActivity.class);
                i2.putExtra("PersonID", ALID.get(i));
                i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(i2);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The ID list alone decides how many rows are bound.
        return ALID.size();
    }

}
