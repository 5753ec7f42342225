/*
 * Renders a group chat as a list, one message per row, taken by index from five parallel string
 * lists that the constructor reverses in place. getView inflates a row layout that holds sender
 * and receiver bubbles for text, image and audio. It then shows the bubble that matches the
 * message type ("Text", "Image" or "Audio"), on the sender side when the user name is the literal
 * "PI" and on the receiver side otherwise. Images load through Glide from a base URL plus the
 * message text, and a tap opens them in a dialog. Audio taps stream from the same base URL through
 * one MediaPlayer field that every row shares.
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
 * A ListView adapter whose row count and items come from Ls_Type. The other four lists must hold
 * at least as many entries, because getView reads each of them at the same position and an index
 * past the end throws.
 */
public class Group_Chat_Adapter extends BaseAdapter {

    Context context;
    private LayoutInflater inflater;

    /**
     * Parallel lists: entry i of each list describes the same message. These empty lists are
     * replaced by the caller's lists in the constructor.
     */
    ArrayList<String> Ls_User_Name = new ArrayList<>();
    ArrayList<String> Ls_User_Ids = new ArrayList<>();
    ArrayList<String> Ls_Type = new ArrayList<>();
    ArrayList<String> Ls_Message = new ArrayList<>();
    ArrayList<String> Ls_EntryDate = new ArrayList<>();
    /**
     * One player serves the whole adapter rather than one per row, so starting audio in any row
     * releases whatever another row was playing.
     */
    MediaPlayer mPlayer;
    /**
     * Supplies UserImage_URL, the base that both image and audio file names are appended to.
     */
    URL url =new URL();

    public Group_Chat_Adapter(Context cnt, ArrayList<String> ls_User_Name, ArrayList<String> ls_User_Ids, ArrayList<String> ls_Type, ArrayList<String> ls_Message, ArrayList<String> ls_EntryDate) {

        context = cnt;
        // The caller's lists are stored, not copied, and reversed in place, so the caller sees the
        // new order too, and a second adapter built on the same lists reverses them back. For
        // example, [a, b, c] becomes [c, b, a], and position 0 then shows c.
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
        // The row count follows Ls_Type alone; an empty list gives zero rows, and getView is then
        // never called.
        return Ls_Type.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the row's message type string, such as "Text", not the message body.
        return Ls_Type.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Every call inflates a fresh row from the layout, so no visibility or listener set for an
        // earlier row carries over.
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

        // The three type checks below are separate chains, but a type can equal at most one of
        // "Text", "Image" and "Audio", so at most one chain acts. Any other type leaves the row as
        // the layout inflated it. Within each chain, the sender side is chosen only when the user
        // name is exactly "PI".
        if(Ls_Type.get(position).equals("Text")&& Ls_User_Name.get(position).equals("PI")) {

            // Entry dates must contain a T: the part before it becomes the date label, and the
            // part after it, cut at the first dot, becomes the time. For a value like
            // dayT10:05:07.123 the time reads 10:05:07; a value with no T makes index [1] throw.
            Txt_UserMsgDate.setText(Ls_EntryDate.get(position).split("T")[0].toString());
            Sender_UserMsgTime.setText(Ls_EntryDate.get(position).split("T")[1].toString().split("\\.")[0].toString());

            Sender_Text.setText(Ls_Message.get(position));
            Sender_Bubble_Layout.setVisibility(View.VISIBLE);

            Receiver_Bubble_Layout.setVisibility(View.GONE);

            Sender_User_Name.setText(Ls_User_Name.get(position));
        } else if(Ls_Type.get(position).equals("Text")){
            Txt_UserMsgDate.setText(Ls_EntryDate.get(position).split("T")[0].toString());
            Receiver_UserMsgTime.setText(Ls_EntryDate.get(position).split("T")[1].toString().split("\\.")[0].toString());

            Sender_Text.setVisibility(View.GONE);

            Receiver_Bubble_Layout.setVisibility(View.VISIBLE);
            Receiver_Text.setText(Ls_Message.get(position));

            Receiver_User_Name.setText(Ls_User_Name.get(position));
        }

        //Show Images Dialog
        final Dialog Show_Images_Dialog = new Dialog(context);
        // A dialog is built for every row, even rows that are not images, but only an image tap
        // shows it. The listeners reach this row's dialog and viewImage through the final locals.
        Show_Images_Dialog.setContentView(R.layout.view_image_for_chatting_layout);
        final ImageView viewImage = (ImageView) Show_Images_Dialog.findViewById(R.id.viewImage);
        Button btnSend = (Button) Show_Images_Dialog.findViewById(R.id.btnSend);
        // The send button is hidden because the dialog here only displays an image; cancel is the
        // one action left, and it just dismisses the dialog.
        btnSend.setVisibility(View.GONE);
        Button btnCancle = (Button) Show_Images_Dialog.findViewById(R.id.btnCancle);

        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Show_Images_Dialog.dismiss();
            }
        });

        if(Ls_Type.get(position).equals("Image")&& Ls_User_Name.get(position).equals("PI")) {

            Txt_UserMsgDate.setText(Ls_EntryDate.get(position).split("T")[0].toString());

            // The URL is the base plus the trimmed message text. skipMemoryCache(true) keeps the
            // decoded image out of Glide's memory cache, while DiskCacheStrategy.ALL keeps it on
            // disk, so the later dialog load can come from disk. The placeholder shows while
            // loading.
            Glide.with(context)
                    .load(url.UserImage_URL + Ls_Message.get(position).trim())
                    .placeholder(R.drawable.no_image_avalaible)
                    .skipMemoryCache(true)
                    .fitCenter()
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(Sender_Image);

            // The listener reads position through the final parameter, so a tap always opens this
            // row's image, not one from a row drawn later.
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
            // The same split as the date label: the text after T, up to the first dot.
            Sender_Image_UserMsgTime.setText(Ls_EntryDate.get(position).split("T")[1].toString().split("\\.")[0].toString());
        } else if(Ls_Type.get(position).equals("Image")){
            Txt_UserMsgDate.setText(Ls_EntryDate.get(position).split("T")[0].toString());

            // Mirrors the sender branch with the same URL and Glide options, but loads into
            // Receiver_Image and shows the receiver bubble.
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

        if(Ls_Type.get(position).equals("Audio")&& Ls_User_Name.get(position).equals("PI")) {

            Txt_UserMsgDate.setText(Ls_EntryDate.get(position).split("T")[0].toString());

            // Only the click listener is set here, so playback starts on a tap, not when the row
            // is drawn.
            Sender_UserAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new player is built on every tap and kept in mPlayer, and the player of
                    // the tap before is released, so only the most recent tap plays.
                    if (mPlayer != null) {
                        mPlayer.release();
                    }
                    mPlayer = new MediaPlayer();

                    // The stream type must be set before prepareAsync() for it to take effect.
                    mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                        }
                    });
                    try {
                        // Audio is fetched from the same base URL as images. If setDataSource
                        // throws, the player stays uninitialized. prepareAsync() then throws
                        // IllegalStateException, which is caught below, so the tap plays nothing.
                        mPlayer.setDataSource(url.UserImage_URL + Ls_Message.get(position).trim());
                    } catch (IllegalArgumentException e) {} catch (SecurityException e) {
                    } catch (IllegalStateException e) {
                    } catch (IOException e) {
                        // Only an IOException is logged. The other three exceptions are swallowed
                        // silently, and the tap ends without sound.
                        e.printStackTrace();
                    }
                    // only start playback once preparation succeeded
                    try {
                        // prepareAsync() returns at once; the listener above starts playback
                        // when the stream is ready, and a stream that fails never starts.
                        mPlayer.prepareAsync();
                    } catch (IllegalStateException e) {
                    }

                }
            });

            // This side's audio bubble is shown and the other side's is hidden, so a row never
            // shows both.
            Sender_Bubble_Audio_Layout.setVisibility(View.VISIBLE);

            Receiver_Bubble_Audio_Layout.setVisibility(View.GONE);

            Sender_Audio_User_Name.setText(Ls_User_Name.get(position));
            Sender_Audio_UserMsgTime.setText(Ls_EntryDate.get(position).split("T")[1].toString().split("\\.")[0].toString());


        } else if(Ls_Type.get(position).equals("Audio")){
            Txt_UserMsgDate.setText(Ls_EntryDate.get(position).split("T")[0].toString());

            Receiver_UserAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Follows the same steps as the sender tap. Because mPlayer is shared, this
                    // release also stops audio started from any other row.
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
                        // A failure here falls through to prepareAsync(), whose
                        // IllegalStateException is caught below, so the tap stays silent.
                        mPlayer.setDataSource(url.UserImage_URL + Ls_Message.get(position).trim());
                    } catch (IllegalArgumentException e) {} catch (SecurityException e) {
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


        // The row is returned with its listeners attached. The dialog and any player a tap creates
        // stay reachable through those listeners and the mPlayer field after this call ends.
        return rowView;
    }
}
