/*
 * Feeds a one-to-one chat list. Six parallel lists hold one message per index, and getView builds
 * each index into a row of chat_layout. A row is drawn as the current user's message or the other
 * person's depending on whether Ls_Sender matches the Name saved in the UserData preferences. The
 * type string picks text, image or audio. Images come through Glide from a base URL plus the
 * message body and open enlarged in a dialog on tap, while audio taps stream from the same base
 * through a MediaPlayer that all rows share.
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
 * Each index across the six lists is one message. The ownership test reads Ls_Sender, the current
 * user's bubbles are labelled from Ls_User_Name, and the other person's bubbles are labelled from
 * Ls_Sender.
 */
public class Personal_Chat_Adapter extends BaseAdapter {
    ArrayList<String> Ls_User_Name = new ArrayList<String>();
    ArrayList<String> Ls_User_Ids = new ArrayList<String>();
    ArrayList<String> Ls_Sender = new ArrayList<String>();
    ArrayList<String> Ls_Type = new ArrayList<String>();
    ArrayList<String> Ls_Message = new ArrayList<String>();
    ArrayList<String> Ls_EntryDate = new ArrayList<String>();
    /**
     * Holds UserImage_URL, the base that image and audio names taken from Ls_Message are appended
     * to.
     */
    URL url = new URL();
    Context context;
    private LayoutInflater inflater;
    /**
     * A single player shared by every row, so a tap on any audio icon first releases the audio
     * another row started.
     */
    MediaPlayer mPlayer;
    /**
     * Stores the caller's lists themselves and reverses each in place, so the caller sees them
     * reversed as well: [a, b, c] becomes c, b, a. Passing the same lists to a second adapter puts
     * them back in their first order. All six are reversed so that one index still means one
     * message.
     */
    public Personal_Chat_Adapter(Context context, ArrayList<String> Ls_User_Name, ArrayList<String> Ls_User_Ids, ArrayList<String> Ls_Sender, ArrayList<String> Ls_Type, ArrayList<String> Ls_Message, ArrayList<String> Ls_EntryDate) {
this.context = context;
        this.Ls_User_Name = Ls_User_Name;
        Collections.reverse(this.Ls_User_Name);
        this.Ls_User_Ids = Ls_User_Ids;
        Collections.reverse(this.Ls_User_Ids);
        this.Ls_Sender = Ls_Sender;
        Collections.reverse(this.Ls_Sender);
        this.Ls_Type = Ls_Type;
        Collections.reverse(this.Ls_Type);
        this.Ls_Message = Ls_Message;
        Collections.reverse(this.Ls_Message);
        this.Ls_EntryDate = Ls_EntryDate;
        Collections.reverse(this.Ls_EntryDate);
    }

    @Override
    public int getCount() {
        // Only Ls_Type sets the row count, so each other list needs at least this many entries or
        // getView throws IndexOutOfBoundsException.
        return Ls_Type.size();
    }

    @Override
    public Object getItem(int position) {
        // The item is the type string, not a message object.
        return Ls_Type.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for every row, so ids carry no identity.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new row and never reuses convertView. Widgets, listeners and the
        // dialog are therefore built fresh per call, and nothing from an earlier row is left over.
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

        // The row is the current user's when Ls_Sender equals the stored Name, which defaults to
        // an empty string. Type strings must match exactly, including case, so an unknown type
        // leaves every label unset and the bubbles at their chat_layout defaults.
        if (Ls_Type.get(position).equals("Text") && Ls_Sender.get(position).equals(context.getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("Name", ""))) {
            // Everything before T goes to the date line, and the time is whatever follows T up to
            // its first dot, so 08:05:09.100 after the T shows as 08:05:09. Without a T, index 1
            // throws ArrayIndexOutOfBoundsException; without a dot, the whole time part is shown.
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
            // Messages from the other person are labelled with the Ls_Sender value rather than
            // Ls_User_Name.
            Receiver_User_Name.setText(Ls_Sender.get(position));
        }

        // A dialog is made for every row, though only image rows open it. Send is hidden since the
        // dialog only displays a picture, and cancel dismisses it.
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

        if (Ls_Type.get(position).equals("Image") && Ls_Sender.get(position).equals(context.getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("Name", ""))) {
            UserMsgDate.setText(Ls_EntryDate.get(position).split("T")[0].toString());
            // The image URL is UserImage_URL plus the trimmed message. Glide keeps the file in its
            // disk cache but skips the memory cache, so a row shown again is loaded back from
            // disk. The placeholder is visible until the load finishes, and dontAnimate turns off
            // the fade.
            Glide
                    .with(context)
                   .load(url.UserImage_URL+Ls_Message.get(position).trim())
                    .placeholder(R.drawable.no_image_avalaible)
                    .skipMemoryCache(true)
                    .fitCenter()
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(Sender_Image);
            // The tap shows the dialog before loading the same URL into its ImageView, so the
            // enlarged view starts on the placeholder.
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
            // The time reuses the T and first-dot split used for the date line.
            Sender_Image_UserMsgTime.setText(Ls_EntryDate.get(position).split("T")[1].toString().split("\\.")[0].toString());

        } else if (Ls_Type.get(position).equals("Image")) {
            // The other person's images go in the receiver bubble with the same loading and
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
            // Like other received messages, the label here comes from Ls_Sender.
            Receiver_Image_User_Name.setText(Ls_Sender.get(position));
            Receiver_Image_UserMsgTime.setText(Ls_EntryDate.get(position).split("T")[1].toString().split("\\.")[0].toString());
        }

        // audio working

        if (Ls_Type.get(position).equals("Audio") && Ls_Sender.get(position).equals(context.getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("Name", ""))) {
            // Only labels are set for the current user's audio at this point; the file is fetched
            // and played only when the icon is tapped.
            UserMsgDate.setText(Ls_EntryDate.get(position).split("T")[0].toString());

            Sender_UserAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every tap releases the MediaPlayer of the tap before and makes a new one.
                    if (mPlayer != null) {
                        mPlayer.release();
                    }
                    mPlayer = new MediaPlayer();
                    // MediaPlayer needs the stream type set before prepareAsync() for it to apply.
                    mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                        }
                    });

                    try {
                        // Audio is read from the same UserImage_URL base as pictures. Failures
                        // while setting the source are swallowed, with only IOException printed,
                        // and the tap carries on to prepare.
                        mPlayer.setDataSource(url.UserImage_URL+ Ls_Message.get(position).trim());
                    } catch (IllegalArgumentException e) {
                    } catch (SecurityException e) {
                    } catch (IllegalStateException e) {
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // After a failed setDataSource the player is still idle, so prepareAsync
                    // throws IllegalStateException. That is caught here, and the tap ends silently
                    // with nothing played.
                    try {
                        // prepareAsync() returns at once, and the listener above starts playback
                        // once the source is ready; a source that fails never starts.
                        mPlayer.prepareAsync();
                    } catch (IllegalStateException e) {
                    }
                }
            });
            // The audio bubble sits on the current user's side, with the name and time from this
            // row.
            Sender_Bubble_Audio_Layout.setVisibility(View.VISIBLE);
            Receiver_Bubble_Audio_Layout.setVisibility(View.GONE);
            Sender_Audio_User_Name.setText(Ls_User_Name.get(position));
            Sender_Audio_UserMsgTime.setText(Ls_EntryDate.get(position).split("T")[1].toString().split("\\.")[0].toString());
        } else if (Ls_Type.get(position).equals("Audio")) {
            UserMsgDate.setText(Ls_EntryDate.get(position).split("T")[0].toString());

            // The other person's audio uses the receiver icon with the same release, rebuild and
            // delayed start. Because mPlayer is shared, a tap here also stops any audio started
            // from another row.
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
            // The received audio is labelled from Ls_Sender, matching the other received rows.
            Receiver_Audio_User_Name.setText(Ls_Sender.get(position));
            Receiver_Audio_UserMsgTime.setText(Ls_EntryDate.get(position).split("T")[1].toString().split("\\.")[0].toString());
        }
        // Returns the new row; the convertView passed in is never used.
        return view;
    }
}
