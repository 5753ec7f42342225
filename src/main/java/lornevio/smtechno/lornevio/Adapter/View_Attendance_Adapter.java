/*
 * Shows attendance cards, one per entry in ALWomanID, each with a name, an address, a
 * latitude/longitude pair and a circular photo. The lists are parallel, so the name, image,
 * address, latitude and longitude lists must be at least as long as ALWomanID. Each photo is
 * loaded by Glide from url.AttendanceImage_URL joined by "/" to the file name held in ALImg at the
 * same index.
 */
package lornevio.smtechno.lornevio.Adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import lornevio.smtechno.lornevio.R;
import lornevio.smtechno.lornevio.URL;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class View_Attendance_Adapter extends RecyclerView.Adapter<View_Attendance_Adapter.ViewHolder> {
    private Activity activity;
    private static LayoutInflater inflater = null;
    public static String URL = "";

    ArrayList<String> ALWomanID = new ArrayList<String>();
    ArrayList<String> ALWomanName = new ArrayList<String>();
    ArrayList<String> ALImg = new ArrayList<String>();
    ArrayList<String> ALAddress = new ArrayList<String>();
    ArrayList<String> ALLatitude = new ArrayList<String>();
    ArrayList<String> ALLongitude = new ArrayList<String>();
    URL url = new URL();
    private Context context;

    public  View_Attendance_Adapter(Context context,ArrayList<String> WomanID, ArrayList<String> WomanName,
                                    ArrayList<String>Img, ArrayList<String> Address,
                                    ArrayList<String>Latitude, ArrayList<String> Longitude){

        this.context=context;
        this.ALWomanID=WomanID;
        this.ALWomanName=WomanName;
        this.ALImg=Img;
        this.ALAddress=Address;
        this.ALLatitude=Latitude;
        this.ALLongitude=Longitude;

    }
    @Override
    public View_Attendance_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Inflated with no parent, so the layout parameters on the card's root in the XML are not
        // applied, and the RecyclerView's layout manager supplies its defaults.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_view_attendance, null);



        URL = url.URL;
        View_Attendance_Adapter.ViewHolder vh = new View_Attendance_Adapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final View_Attendance_Adapter.ViewHolder holder, final int i) {

        // Each text field treats the literal "null" as missing and blanks it; any other value gets
        // a label prefix.
        if (ALWomanName.get(i).toString().equals("null")) {
            holder.txtName.setText("");
        } else {
            holder.txtName.setText("Name:  " + ALWomanName.get(i));
        }
        if (ALAddress.get(i).toString().equals("null")) {
            holder.txtAddress.setText("");
        } else {
            holder.txtAddress.setText("Address:  " + ALAddress.get(i));
        }
        if (ALLatitude.get(i).toString().equals("null")) {
            holder.txtLatLng.setText("");
        } else {
            // The pair is shown whenever latitude is not "null": latitude "12.5" and longitude
            // "77.6" read "Lat/Long:  12.5,77.6".
            holder.txtLatLng.setText("Lat/Long:  " + ALLatitude.get(i)+","+ALLongitude.get(i));
        }

        // The noimage drawable shows while loading; the photo skips the memory cache but is kept
        // on disk in both its original and resized forms, so a card scrolled back into view
        // reloads it from disk.
        Glide.with(context)
                .load(url.AttendanceImage_URL + "/" + ALImg.get(i))
                .placeholder(R.drawable.noimage)
                .skipMemoryCache(true)
                .fitCenter()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.imgMissing);


    }


    @Override
    public int getItemCount() {
        return ALWomanID.size();
    }
    /**
     * Looks up the card's views once per inflated card_view_attendance layout, so binding only
     * sets text and starts the image load.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName;
        public TextView txtAddress;
        public TextView txtLatLng;
        CircleImageView imgMissing;
        LinearLayout Lin1;

        public ViewHolder(View v) {
            super(v);
            txtName = (TextView) v.findViewById(R.id.txtName);
            txtAddress = (TextView) v.findViewById(R.id.txtAddress);
            txtLatLng = (TextView) v.findViewById(R.id.txtLatLng);
            imgMissing = (CircleImageView) v.findViewById(R.id.imgMissing);
            Lin1 = (LinearLayout) v.findViewById(R.id.Lin1);
        }
    }
}
