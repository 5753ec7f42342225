/*
 * Feeds a chat list for a group. The constructor takes five parallel lists that hold one message
 * per index, and getView turns each index into a row of chat_layout. A row is drawn as the current
 * user's bubble or another member's bubble by comparing the message's user name with the Name
 * saved in the UserData preferences. The type string then picks text, image or audio. Images load
 * through Glide from a base URL plus the message body and open larger in a dialog when tapped,
 * while audio taps stream the same kind of URL through one MediaPlayer that every row shares.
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
 * Index i of every list describes the same message, so all five lists must stay the same length.
 * getCount takes its count from Ls_Type alone, and getView reads every other list at that same
 * index.
 */
public class Group_Woman_Chat_Adapter extends BaseAdapter {
    ArrayList<String> Ls_User_Name = new ArrayList<String>();
    ArrayList<String> Ls_User_Ids = new ArrayList<String>();
    ArrayList<String> Ls_Type = new ArrayList<String>();
    ArrayList<String> Ls_Message = new ArrayList<String>();
    ArrayList<String> Ls_EntryDate = new ArrayList<String>();
    /**
     * Supplies UserImage_URL, the base that image and audio file names from Ls_Message are
     * appended to.
     */
    URL url = new URL();
    Context context;
    private LayoutInflater inflater;
    /**
     * One player serves the whole adapter, so starting audio in any row releases whatever another
     * row was playing.
     */
    MediaPlayer mPlayer;
    /**
     * Keeps the caller's own lists rather than copies and reverses each one in place, so the
     * caller's lists end up reversed too: a list [a, b, c] is shown as c, b, a. Building a second
     * adapter over the same lists reverses them back. Reversing every list keeps the indexes
     * aligned across them.
     */
    public Group_Woman_Chat_Adapter(Context context, ArrayList<String> Ls_User_Name, ArrayList<String> Ls_User_Ids, ArrayList<String> Ls_Type, ArrayList<String> Ls_Message, ArrayList<String> Ls_EntryDate) {
this.context = context;
        this.Ls_User_Name = Ls_User_Name;
        Collections.reverse(this.Ls_User_Name);
        this.Ls_User_Ids = Ls_User_Ids;
        Collections.reverse(this.Ls_User_Ids);
        this.Ls_Type = Ls_Type;
        Collections.reverse(this.Ls_Type);
        this.Ls_Message = Ls_Message;
        Collections.reverse(this.Ls_Message);
        this.Ls_EntryDate = Ls_EntryDate;
        Collections.reverse(this.Ls_EntryDate);
    }

    @Override
    public int getCount() {
        // The row count comes from Ls_Type only, so if any other list is shorter, getView throws
        // IndexOutOfBoundsException at the first missing index.
        return Ls_Type.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the message's type string, such as Text, rather than a message object.
        return Ls_Type.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows cannot be told apart by id.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is never reused. Each call therefore
        // gets fresh widgets, listeners and a fresh dialog, and nothing set for an earlier row
        // carries into this one.
        view = inflater.inflate(R.layout.chat_layout, null);
        final TextView UserMsgDate = (TextView) view.findViewById(R.id.UserMsgDate);
        final TextView Sender_UserMsgTime = (TextView)view.findViewById(R.id.Sender_UserMsgTime);
        final TextView Receiver_UserMsgTime = (TextView)view.findViewById(R.id.Receiver_UserMsgTime);

        final BubbleLayout Sender_Bubble_Layout = (BubbleLayout)view.findViewById(R.id.Sender_Bubble_Layout);
        final TextView  Sender_Text = (TextView)view.findViewById(R.id.Sender_Text);
        final TextView Sender_User_Name = (TextView)view.findViewById(R.id.Sender_User_Name);
        final BubbleLayout Sender_Bubble_Audio_Layout = (BubbleLayout)view.findViewById(R.id.Sender_Bubble_Audio_Layout);

        final ImageView Sender_UserAudio =(ImageView)view.findViewById(R.id.Sender_UserAudio);
        final TextView  Sender_Audio_User_Name = (TextView)view.findViewById(R.id.Sender_Audio_User_Name);
        final TextView Sender_Audio_UserMsgTime = (TextView)view.findViewById(R.id.Sender_Audio_UserMsgTime);

        final BubbleLayout Sender_Bubble_Image_Layout = (BubbleLayout)view.findViewById(R.id.Sender_Bubble_Image_Layout);
        final ImageView Sender_Image =(ImageView)view.findViewById(R.id.Sender_Image);
        final TextView Sender_Image_User_Name = (TextView)view.findViewById(R.id.Sender_Image_User_Name);
        final TextView Sender_Image_UserMsgTime = (TextView)view.findViewById(R.id.Sender_Image_UserMsgTime);


        final BubbleLayout Receiver_Bubble_Layout = (BubbleLayout)view.findViewById(R.id.Receiver_Bubble_Layout);
        final TextView Receiver_Text = (TextView)view.findViewById(R.id.Receiver_Text);
        final TextView Receiver_User_Name = (TextView)view.findViewById(R.id.Receiver_User_Name);
        final BubbleLayout Receiver_Bubble_Audio_Layout = (BubbleLayout)view.findViewById(R.id.Receiver_Bubble_Audio_Layout);

        final ImageView  Receiver_UserAudio = (ImageView)view.findViewById(R.id.Receiver_UserAudio);
        final TextView Receiver_Audio_User_Name = (TextView)view.findViewById(R.id.Receiver_Audio_User_Name);
        final TextView Receiver_Audio_UserMsgTime = (TextView)view.findViewById(R.id.Receiver_Audio_UserMsgTime);

        final BubbleLayout Receiver_Bubble_Image_Layout = (BubbleLayout)view.findViewById(R.id.Receiver_Bubble_Image_Layout);

        final ImageView Receiver_Image=(ImageView) view.findViewById(R.id.Receiver_Image);
        final TextView Receiver_Image_User_Name = (TextView)view.findViewById(R.id.Receiver_Image_User_Name);
        final TextView  Receiver_Image_UserMsgTime = (TextView)view.findViewById(R.id.Receiver_Image_UserMsgTime);

        // A message counts as the current user's when its user name equals the stored Name, or the
        // empty string if none is stored. Type names are matched exactly and case-sensitively, so
        // any other type leaves the date empty and the bubbles at whatever visibility chat_layout
        // gives them.
        if (Ls_Type.get(position).equals("Text") && Ls_User_Name.get(position).equals(context.getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("Name", ""))) {
            // The entry date is split at T. The part before it goes to the date line, and the part
            // after it, cut at its first dot, becomes the time, so 10:15:30.250 after the T shows
            // as 10:15:30. A value with no T throws ArrayIndexOutOfBoundsException on index 1, and
            // one with no dot keeps the whole time part.
            UserMsgDate.setText(Ls_EntryDate.get(position).split("T")[0].toString());
            Sender_UserMsgTime.setText(Ls_EntryDate.get(position).split("T")[1].toString().split("\\.")[0].toString());
            Sender_Text.setText(Ls_Message.get(position));
            Sender_Bubble_Layout.setVisibility(View.VISIBLE);
            Receiver_Bubble_Layout.setVisibility(View.GONE);
            Sender_User_Name.setText(Ls_User_Name.get(position));
        } else if (Ls_Type.get(position).equals("Text")) {
            UserMsgDate.setText(Ls_EntryDate.get(position).split("T")[0].toString());
            Receiver_UserMsgTime.setText(Ls_EntryDate.get(position).split("T")[1].toString().split("\\.")[0].toString());
            Sender_Text.setVisibility(View.GONE);
            Receiver_Bubble_Layout.setVisibility(View.VISIBLE);
            Receiver_Text.setText(Ls_Message.get(position));
            Receiver_User_Name.setText(Ls_User_Name.get(position));
        }

        // The dialog is built for every row whatever its type, but only image rows ever show it.
        // btnSend is hidden because the dialog here only views a picture, and btnCancle just
        // closes it.
        final Dialog Show_Images_Dialog = new Dialog(context);
        Show_Images_Dialog.setContentView(R.layout.view_image_for_chatting_layout);
        final ImageView viewImage = (ImageView) Show_Images_Dialog.findViewById(R.id.viewImage);
        final Button btnSend = (Button) Show_Images_Dialog.findViewById(R.id.btnSend);
        btnSend.setVisibility(View.GONE);
        final Button btnCancle = (Button) Show_Images_Dialog.findViewById(R.id.btnCancle);
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Show_Images_Dialog.dismiss();
            }
        });

        if (Ls_Type.get(position).equals("Image") && Ls_User_Name.get(position).equals(context.getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("Name", ""))) {
            UserMsgDate.setText(Ls_EntryDate.get(position).split("T")[0].toString());
            // The picture URL is UserImage_URL followed by the trimmed message text. Skipping the
            // memory cache while caching on disk means a row scrolled back into view reloads from
            // disk rather than memory. The placeholder shows until the image arrives, and
            // dontAnimate drops the fade-in.
            Glide
                    .with(context)
                    .load(url.UserImage_URL+Ls_Message.get(position).trim())
                    .placeholder(R.drawable.no_image_avalaible)
                    .skipMemoryCache(true)
                    .fitCenter()
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(Sender_Image);
            // A tap shows the dialog first and then loads the same URL, with the same options,
            // into the dialog's larger ImageView, so the dialog shows the placeholder until that
            // load finishes.
            Sender_Image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Show_Images_Dialog.show();
                    Glide
                            .with(context)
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
            // The time label uses the same split at T and at the first dot as the date line above.
            Sender_Image_UserMsgTime.setText(Ls_EntryDate.get(position).split("T")[1].toString().split("\\.")[0].toString());

        } else if (Ls_Type.get(position).equals("Image")) {
            // Other members' images go in the receiver bubble and follow the same load and
            // tap-to-enlarge steps as the current user's.
            UserMsgDate.setText(Ls_EntryDate.get(position).split("T")[0].toString());
            Glide
                    .with(context)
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
                    Glide
                            .with(context)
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

        // audio working

        if (Ls_Type.get(position).equals("Audio") && Ls_User_Name.get(position).equals(context.getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("Name", ""))) {
            // For the current user's audio only the labels are filled in now; nothing is fetched
            // until the play icon is tapped.
            UserMsgDate.setText(Ls_EntryDate.get(position).split("T")[0].toString());

            Sender_UserAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap releases the player of the tap before, then builds a new one and
                    // stores it in mPlayer.
                    if (mPlayer != null) {
                        mPlayer.release();
                    }
                    mPlayer = new MediaPlayer();
                    // MediaPlayer applies the stream type only if it is set before prepareAsync().
                    mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                        }
                    });

                    try {
                        // Audio files sit under the same UserImage_URL base as images. If setting
                        // the source fails, the exception is swallowed (only IOException is
                        // printed) and the next step still runs.
                        mPlayer.setDataSource(url.UserImage_URL+ Ls_Message.get(position).trim());
                    } catch (IllegalArgumentException e) {
                    } catch (SecurityException e) {
                    } catch (IllegalStateException e) {
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // If setDataSource failed above, the player is still idle, so prepareAsync
                    // throws IllegalStateException, which is caught here. The tap then plays
                    // nothing and reports nothing.
                    try {
                        // prepareAsync() returns at once: the listener above starts playback once
                        // the remote source is ready, and a source that fails never starts.
                        mPlayer.prepareAsync();
                    } catch (IllegalStateException e) {
                    }
                }
            });
            // The audio bubble moves to the current user's side, and its name and time come from
            // this row's entries.
            Sender_Bubble_Audio_Layout.setVisibility(View.VISIBLE);
            Receiver_Bubble_Audio_Layout.setVisibility(View.GONE);
            Sender_Audio_User_Name.setText(Ls_User_Name.get(position));
            Sender_Audio_UserMsgTime.setText(Ls_EntryDate.get(position).split("T")[1].toString().split("\\.")[0].toString());
        } else if (Ls_Type.get(position).equals("Audio")) {
            // Other members' audio uses the receiver icon with the same release, rebuild and
            // delayed start. Because it shares mPlayer, a tap on either side stops whatever audio
            // is playing.
            UserMsgDate.setText(Ls_EntryDate.get(position).split("T")[0].toString());

            Receiver_UserAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
                        mPlayer.setDataSource(url.UserImage_URL+ Ls_Message.get(position).trim());
                    } catch (IllegalArgumentException e) {
                    } catch (SecurityException e) {
                    } catch (IllegalStateException e) {
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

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
        // Returns the freshly inflated row; the convertView passed in is ignored.
        return view;
    }
}
