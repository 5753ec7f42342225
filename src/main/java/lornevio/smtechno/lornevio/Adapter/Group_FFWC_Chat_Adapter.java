/*
 * Renders the chat rows for a group in a ListView, one message per row, taken by index from five
 * parallel string lists that the constructor reverses in place. getView inflates one layout
 * holding sender and receiver bubbles for text, image and audio, then shows the bubble that fits
 * the message type. A message goes on the sender side when its user name equals the "Name" value
 * stored in the "UserData" shared preferences, which is read again at each check. Images load
 * through Glide from a base URL plus the message text and open in a dialog on tap. Audio streams
 * from the same base through a MediaPlayer field that all rows share.
 */
package lornevio.smtechno.lornevio.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import lornevio.smtechno.lornevio.R;
import lornevio.smtechno.lornevio.URL;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.daasuu.bl.BubbleLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A ListView adapter driven by Ls_Type: its size is the row count. The other four lists must be at
 * least as long, because getView reads each one at the same position, and a shorter list throws
 * IndexOutOfBoundsException.
 */
public class Group_FFWC_Chat_Adapter extends BaseAdapter {

    Context context;
    private LayoutInflater inflater;

    /**
     * Parallel lists, where index i in each list belongs to the same message. The constructor
     * swaps these empty defaults for the caller's lists.
     */
    ArrayList<String> Ls_User_Name = new ArrayList<>();
    ArrayList<String> Ls_User_Ids = new ArrayList<>();
    ArrayList<String> Ls_Type = new ArrayList<>();
    ArrayList<String> Ls_Message = new ArrayList<>();
    ArrayList<String> Ls_EntryDate = new ArrayList<>();
    /**
     * A single player for the adapter. Each audio tap in any row releases the previous player, so
     * at most one message plays at a time.
     */
    MediaPlayer mPlayer;
    /**
     * Provides UserImage_URL, the base that image and audio file names are appended to.
     */
    URL url =new URL();

    public Group_FFWC_Chat_Adapter(Context cnt, ArrayList<String> ls_User_Name, ArrayList<String> ls_User_Ids, ArrayList<String> ls_Type, ArrayList<String> ls_Message, ArrayList<String> ls_EntryDate) {

        context = cnt;
        // The lists are kept by reference and reversed in place, so the caller's own lists change
        // order as well. With [a, b, c], position 0 shows c afterwards, and passing the same lists
        // to another adapter flips them back.
        this.Ls_User_Name = ls_User_Name;
        Collections.reverse(ls_User_Name);
        this.Ls_User_Ids = ls_User_Ids;
        Collections.reverse(ls_User_Ids);
        this.Ls_Type = ls_Type;
        Collections.reverse(ls_Type);
        this.Ls_Message = ls_Message;
        Collections.reverse(ls_Message);
        this.Ls_EntryDate = ls_EntryDate;
        Collections.reverse(ls_EntryDate);
    }

    @Override
    public int getCount() {
        // An empty Ls_Type gives zero rows, and getView then never runs.
        return Ls_Type.size();
    }

    @Override
    public Object getItem(int position) {
        // The item is the message type string, such as "Image", not the message body.
        return Ls_Type.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row returns id 0, so row ids carry no identity.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so visibility changes and listeners from an earlier
        // row never carry over to this one.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.chat_layout, null);

        TextView Txt_UserMsgDate = (TextView) rowView.findViewById(R.id.UserMsgDate);
        TextView Sender_UserMsgTime = (TextView) rowView.findViewById(R.id.Sender_UserMsgTime);
        TextView Receiver_UserMsgTime = (TextView) rowView.findViewById(R.id.Receiver_UserMsgTime);

        /*TEXT*/
        BubbleLayout Sender_Bubble_Layout = (BubbleLayout) rowView.findViewById(R.id.Sender_Bubble_Layout);
        TextView Sender_Text = (TextView) rowView.findViewById(R.id.Sender_Text);
        TextView Sender_User_Name = (TextView) rowView.findViewById(R.id.Sender_User_Name);

        BubbleLayout Receiver_Bubble_Layout = (BubbleLayout) rowView.findViewById(R.id.Receiver_Bubble_Layout);
        TextView Receiver_Text = (TextView) rowView.findViewById(R.id.Receiver_Text);
        TextView Receiver_User_Name = (TextView) rowView.findViewById(R.id.Receiver_User_Name);

        /*AUDIO*/
        BubbleLayout Sender_Bubble_Audio_Layout = (BubbleLayout) rowView.findViewById(R.id.Sender_Bubble_Audio_Layout);
        ImageView Sender_UserAudio = (ImageView) rowView.findViewById(R.id.Sender_UserAudio);
        TextView Sender_Audio_User_Name = (TextView) rowView.findViewById(R.id.Sender_Audio_User_Name);
        TextView Sender_Audio_UserMsgTime = (TextView) rowView.findViewById(R.id.Sender_Audio_UserMsgTime);


        BubbleLayout Receiver_Bubble_Audio_Layout = (BubbleLayout) rowView.findViewById(R.id.Receiver_Bubble_Audio_Layout);
        ImageView Receiver_UserAudio = (ImageView) rowView.findViewById(R.id.Receiver_UserAudio);
        TextView Receiver_Audio_User_Name = (TextView) rowView.findViewById(R.id.Receiver_Audio_User_Name);
        TextView Receiver_Audio_UserMsgTime = (TextView) rowView.findViewById(R.id.Receiver_Audio_UserMsgTime);


        /*IMAGE*/
        BubbleLayout Sender_Bubble_Image_Layout = (BubbleLayout) rowView.findViewById(R.id.Sender_Bubble_Image_Layout);
        ImageView Sender_Image = (ImageView) rowView.findViewById(R.id.Sender_Image);
        TextView Sender_Image_User_Name = (TextView) rowView.findViewById(R.id.Sender_Image_User_Name);
        TextView Sender_Image_UserMsgTime = (TextView) rowView.findViewById(R.id.Sender_Image_UserMsgTime);

        BubbleLayout Receiver_Bubble_Image_Layout = (BubbleLayout) rowView.findViewById(R.id.Receiver_Bubble_Image_Layout);
        ImageView Receiver_Image = (ImageView) rowView.findViewById(R.id.Receiver_Image);
        TextView Receiver_Image_User_Name = (TextView) rowView.findViewById(R.id.Receiver_Image_User_Name);
        TextView Receiver_Image_UserMsgTime = (TextView) rowView.findViewById(R.id.Receiver_Image_UserMsgTime);

        // The shared preferences are read on each type check. When no "Name" is stored, the
        // default "" applies, so only messages with an empty user name land on the sender side.
        // Because the three type chains test separate values, at most one of them acts, and other
        // types leave the inflated layout untouched.
        if (Ls_Type.get(position).equals("Text") && Ls_User_Name.get(position).equals(context.getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("Name", ""))) {

            // The entry date must contain a T. The text before it is the date label, and the text
            // after it, up to the first dot, is the time. For dayT08:15:30.250 the time shows
            // 08:15:30; a missing T makes index [1] throw.
            Txt_UserMsgDate.setText(Ls_EntryDate.get(position).split("T")[0].toString());
            Sender_UserMsgTime.setText(Ls_EntryDate.get(position).split("T")[1].toString().split("\\.")[0].toString());

            Sender_Text.setText(Ls_Message.get(position));
            Sender_Bubble_Layout.setVisibility(View.VISIBLE);

            Receiver_Bubble_Layout.setVisibility(View.GONE);

            Sender_User_Name.setText(Ls_User_Name.get(position));
        } else if (Ls_Type.get(position).equals("Text")) {
            Txt_UserMsgDate.setText(Ls_EntryDate.get(position).split("T")[0].toString());
            Receiver_UserMsgTime.setText(Ls_EntryDate.get(position).split("T")[1].toString().split("\\.")[0].toString());

            Sender_Text.setVisibility(View.GONE);

            Receiver_Bubble_Layout.setVisibility(View.VISIBLE);
            Receiver_Text.setText(Ls_Message.get(position));

            Receiver_User_Name.setText(Ls_User_Name.get(position));
        }

        //Show Images Dialog
        final Dialog Show_Images_Dialog = new Dialog(context);
        // Every row builds its own dialog, but only an image tap shows it. The final locals let
        // the listeners reach this row's dialog and its viewImage.
        Show_Images_Dialog.setContentView(R.layout.view_image_for_chatting_layout);
        final ImageView viewImage = (ImageView) Show_Images_Dialog.findViewById(R.id.viewImage);
        Button btnSend = (Button) Show_Images_Dialog.findViewById(R.id.btnSend);
        // The dialog only displays an image here, so the send button is hidden, and cancel simply
        // dismisses it.
        btnSend.setVisibility(View.GONE);
        Button btnCancle = (Button) Show_Images_Dialog.findViewById(R.id.btnCancle);

        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Show_Images_Dialog.dismiss();
            }
        });

        if (Ls_Type.get(position).equals("Image") && Ls_User_Name.get(position).equals(context.getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("Name", ""))) {

            Txt_UserMsgDate.setText(Ls_EntryDate.get(position).split("T")[0].toString());

            // Loads the base URL plus the trimmed file name. The image skips Glide's memory cache
            // but is kept on disk by DiskCacheStrategy.ALL, so the dialog's second load of the
            // same URL can read from disk. The placeholder shows until the load finishes.
            Glide.with(context)
                    .load(url.UserImage_URL + Ls_Message.get(position).trim())
                    .placeholder(R.drawable.no_image_avalaible)
                    .skipMemoryCache(true)
                    .fitCenter()
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(Sender_Image);

            // The final position captured here ties the tap to this row, so the dialog shows this
            // row's image at full size.
            Sender_Image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Show_Images_Dialog.show();
                    Glide.with(context)
                            .load(url.UserImage_URL + Ls_Message.get(position).trim())
                            .placeholder(R.drawable.no_image_avalaible)
                            .skipMemoryCache(true)
                            .fitCenter()
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(viewImage);

                }
            });

            Sender_Bubble_Image_Layout.setVisibility(View.VISIBLE);

            Receiver_Bubble_Image_Layout.setVisibility(View.GONE);

            Sender_Image_User_Name.setText(Ls_User_Name.get(position));
            // The time comes from the same split as the date: the part after T, cut at the first
            // dot.
            Sender_Image_UserMsgTime.setText(Ls_EntryDate.get(position).split("T")[1].toString().split("\\.")[0].toString());
        } else if (Ls_Type.get(position).equals("Image")) {
            Txt_UserMsgDate.setText(Ls_EntryDate.get(position).split("T")[0].toString());

            // Receiver version of the image branch: the same URL and Glide options, but loaded
            // into Receiver_Image, with the receiver bubble made visible.
            Glide.with(context)
                    .load(url.UserImage_URL + Ls_Message.get(position).trim())
                    .placeholder(R.drawable.no_image_avalaible)
                    .skipMemoryCache(true)
                    .fitCenter()
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(Receiver_Image);
            Receiver_Image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Show_Images_Dialog.show();
                    Glide.with(context)
                            .load(url.UserImage_URL + Ls_Message.get(position).trim())
                            .placeholder(R.drawable.no_image_avalaible)
                            .skipMemoryCache(true)
                            .fitCenter()
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(viewImage);
                }
            });


            Sender_Bubble_Image_Layout.setVisibility(View.GONE);

            Receiver_Bubble_Image_Layout.setVisibility(View.VISIBLE);

            Receiver_Image_User_Name.setText(Ls_User_Name.get(position));
            Receiver_Image_UserMsgTime.setText(Ls_EntryDate.get(position).split("T")[1].toString().split("\\.")[0].toString());
        }

        // The sender side is chosen by the same stored-name comparison as the text and image
        // chains.
        if (Ls_Type.get(position).equals("Audio") && Ls_User_Name.get(position).equals(context.getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("Name", ""))) {

            Txt_UserMsgDate.setText(Ls_EntryDate.get(position).split("T")[0].toString());

            // The row only registers a click listener here; no audio is fetched until the icon is
            // tapped.
            Sender_UserAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap builds a fresh player and stores it in mPlayer, after releasing the
                    // player from any earlier tap.
                    if (mPlayer != null) {
                        mPlayer.release();
                    }
                    mPlayer = new MediaPlayer();

                    // Set before prepareAsync(), since the stream type only applies when chosen
                    // ahead of preparation.
                    mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                        }
                    });
                    try {
                        // Audio uses the same base URL as images. A failed setDataSource leaves
                        // the player uninitialized. prepareAsync() then throws IllegalStateException,
                        // which the block below catches, so nothing plays.
                        mPlayer.setDataSource(url.UserImage_URL + Ls_Message.get(position).trim());
                    } catch (IllegalArgumentException e) {
                    } catch (SecurityException e) {
                    } catch (IllegalStateException e) {
                    } catch (IOException e) {
                        // Of the four exceptions, only an IOException is printed. The rest are
                        // dropped silently, and the tap then plays nothing.
                        e.printStackTrace();
                    }
                    // only start playback once preparation succeeded
                    try {
                        // prepareAsync() returns at once; the listener above starts playback once
                        // the source is ready, and a source that fails never starts.
                        mPlayer.prepareAsync();
                    } catch (IllegalStateException e) {
                    }

                }
            });

            // Shows this side's audio bubble and hides the other, so a row never displays both.
            Sender_Bubble_Audio_Layout.setVisibility(View.VISIBLE);

            Receiver_Bubble_Audio_Layout.setVisibility(View.GONE);

            Sender_Audio_User_Name.setText(Ls_User_Name.get(position));
            Sender_Audio_UserMsgTime.setText(Ls_EntryDate.get(position).split("T")[1].toString().split("\\.")[0].toString());


        } else if (Ls_Type.get(position).equals("Audio")) {
            Txt_UserMsgDate.setText(Ls_EntryDate.get(position).split("T")[0].toString());

            Receiver_UserAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // These are the same steps as the sender tap. Since mPlayer is shared, this
                    // release stops audio that was started from any other row.
                    if (mPlayer != null) {
                        mPlayer.release();
                    }
                    mPlayer = new MediaPlayer();
                    mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                        }
                    });
                    try {
                        // If this call fails, prepareAsync() below throws IllegalStateException,
                        // which is caught, so the tap stays silent.
                        mPlayer.setDataSource(url.UserImage_URL + Ls_Message.get(position).trim());
                    } catch (IllegalArgumentException e) {
                    } catch (SecurityException e) {
                    } catch (IllegalStateException e) {
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // only start playback once preparation succeeded
                    try {
                        mPlayer.prepareAsync();
                    } catch (IllegalStateException e) {
                    }
                }
            });

            Sender_Bubble_Audio_Layout.setVisibility(View.GONE);

            Receiver_Bubble_Audio_Layout.setVisibility(View.VISIBLE);


            Receiver_Audio_User_Name.setText(Ls_User_Name.get(position));
            Receiver_Audio_UserMsgTime.setText(Ls_EntryDate.get(position).split("T")[1].toString().split("\\.")[0].toString());


        }


        // The returned row keeps its listeners. Through them, the row's dialog and any player a
        // tap creates stay reachable after getView returns.
        return rowView;
    }
}
