/*
 * Shows a list of files as cards in a RecyclerView, choosing each card's thumbnail and badges by
 * media type and filling in a shortened title, a modified date and a size. The card's menu button
 * and a long press on the card open the same popup of play, rename, move, share and delete
 * actions. A plain tap on the card plays the file. Deleting removes the entry from the list passed
 * to the constructor, so the caller's list changes too. Rename goes through a dialog that gets the
 * caller's listener, and move starts a directory picker for a result.
 */
package com.ixnovo.videodownloader2019.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnovo.videodownloader2019.R;
import com.ixnovo.videodownloader2019.dialog.DialogRename;
import com.ixnovo.videodownloader2019.utils.allinone;
import com.ixnovo.videodownloader2019.views.facebook.MyFileFragment;
import com.bumptech.glide.Glide;
import com.macao.directorypicker.directoryPicker;
import com.macao.directorypicker.directoryPickerConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class recylerview_adapter extends RecyclerView.Adapter<recylerview_adapter.ViewHolder> {
    private ArrayList<recylerview_map_adapter> mData;
    private Activity activity;
    /**
     * Reassigned on every bind and on every delete, so it holds only the last file touched, not a
     * per-row value.
     */
    private File file;
    /**
     * Handed unchanged to every DialogRename opened from a row's menu.
     */
    DialogRename.OnCompleteListener completeListener;
    Long size = Long.getLong("122");
    /**
     * Titles longer than this many characters are cut to exactly this many.
     */
    int rmCharacter = 20;

    /**
     * The list is kept by reference, not copied.
     */
    public recylerview_adapter(Activity activity, ArrayList<recylerview_map_adapter> mData, DialogRename.OnCompleteListener completeListener) {
        this.mData = mData;
        this.activity = activity;
        this.completeListener = completeListener;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_videos_view, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        recylerview_map_adapter item = mData.get(position);
        // Only files are bound; for a directory path none of the row's views are set.
        file = new File(item.getFilePath());
        if (!file.isDirectory()) {
            // A recycled row loses the badges and the thumbnail of the file it showed before.
            holder.imagePlayer.setVisibility(View.GONE);
            holder.imagePlayerGif.setVisibility(View.GONE);
            Glide.clear(holder.thumbnail);
            // The checks run in the order video, audio, image, PDF, and the first match wins; any
            // other type keeps the cleared thumbnail with no badge.
            if (allinone.isVideo(item.getFilePath())) {
                holder.imagePlayer.setVisibility(View.VISIBLE);
                try {
                    // Glide shows the placeholder until it has decoded a frame from the video
                    // file.
                    Glide.with(activity).load(file).
                            placeholder(R.drawable.thunbails).into(holder.thumbnail);
                } catch (Exception e) {
                    e.getStackTrace();
                }
            } else if (allinone.isAudio(item.getFilePath())) {
                holder.thumbnail.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.music));
            } else if (allinone.isImage(item.getFilePath())) {
                // This GIF check ignores case, while the play checks below match ".gif" exactly.
                if (item.getFilePath().toLowerCase().endsWith(".gif")) {
                    holder.imagePlayerGif.setVisibility(View.VISIBLE);
                }
                Glide.with(activity).load(file).into(holder.thumbnail);
            } else if (allinone.isPDF(item.getFilePath())) {
                holder.thumbnail.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.pdf));
            }
            // A long title is cut to 20 characters even if that leaves part of the extension; a
            // shorter one loses everything from its last dot. For example, "clip.mp4" shows as
            // "clip", and a 25-character name shows its first 20 characters.
            holder.title.setText(mData.get(position).getTitle().length() > rmCharacter ? item.getTitle()
                    .substring(0, rmCharacter)
                    : item.getTitle().lastIndexOf(".") < 0 ? item.getTitle()
                    : item.getTitle().substring(0, item.getTitle().lastIndexOf(".")));
            try {
                // Unboxing a null lastModifed throws here, and the catch leaves the row's previous
                // date text in place.
                long timestamp = item.getLastModifed();
                // timestamps longer than ten digits are cut down to their first ten digits (seconds)
                String secondsTimestamp = "1473451856";
                // Only the length of secondsTimestamp matters: ten characters. A 13-digit
                // millisecond value such as 1473451856000 becomes 1473451856. A value of ten
                // digits or fewer is passed on as seconds unchanged. getDate expects seconds in
                // both cases.
                if (item.getLastModifed().toString()
                        .length() > secondsTimestamp.length()) {
                    timestamp = Integer.parseInt(item.getLastModifed().toString()
                            .substring(0, secondsTimestamp.length()));
                }
                holder.lastmodifed.setText(getDate(timestamp));
            } catch (Exception e) {
                e.getStackTrace();
            }

            try {
                // The result is stored in the shared size field before formatting; File.length()
                // gives 0 for a file that does not exist.
                size = file.length();
                holder.size.setText(Formatter.formatShortFileSize(activity, size));
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }

    /**
     * Index 0 is the menu button and index 1 is the card; onClick and onLongClick tell the two
     * apart by comparing view ids with these.
     */
    private int[] clickIds = {R.id.menu, R.id.card_view};


    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Listeners are attached once per holder, and the item is looked up by adapter position at
     * click time, so a recycled holder acts on whatever row it currently shows.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ImageView thumbnail, imagePlayer, imagePlayerGif;
        private TextView title, size, lastmodifed;
        private ImageButton menu;
        private CardView cardView;

        ViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.imageView);
            imagePlayer = view.findViewById(R.id.iconplayer);
            imagePlayerGif = view.findViewById(R.id.iconplayergif);
            title = view.findViewById(R.id.title);
            size = view.findViewById(R.id.size);
            lastmodifed = view.findViewById(R.id.lastmodifed);
            menu = view.findViewById(R.id.menu);
            cardView = view.findViewById(R.id.card_view);
            menu.setOnClickListener(this);
            cardView.setOnClickListener(this);
            cardView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            final recylerview_map_adapter vi = mData.get(getAdapterPosition());
            if (clickIds[0] == view.getId()) {
                // The popup is anchored to the menu button; the long-press popup offers the same
                // actions but is anchored to the card.
                PopupMenu popup = new PopupMenu(activity, menu);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.popup_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.menu_play) {
                            // GIF files are never handed to the player, from either the menu or a
                            // tap.
                            if (!vi.getFilePath().endsWith(".gif")) {
                                allinone.mPlayer(vi.getFilePath(), activity);
                            }
                        } else if (item.getItemId() == R.id.menu_rename) {
                            FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
                            DialogRename renameDialog = DialogRename.newInstance(vi.getFilePath(), completeListener);
                            // Not cancelable, so back and outside touches do not dismiss it; only
                            // the dialog's own controls do.
                            renameDialog.setCancelable(false);
                            renameDialog.show(manager, "fragment_alert");
                        } else if (item.getItemId() == R.id.menu_movefile) {
                            // The source path is stored in MyFileFragment's companion for whatever
                            // handles the picker result. The same request code is put in the
                            // extras and also used as the startActivityForResult code.
                            MyFileFragment.Companion.setFilepath(vi.getFilePath());
                            Intent intent = new Intent(activity, directoryPicker.class);
                            // Extra keys are the string form of the picker's config constants; the
                            // new-directory name is left empty.
                            intent.putExtra(String.valueOf(directoryPickerConfig.CREATE_NEW_DIRECTORY_WITH_THIS_NAME), "");
                            intent.putExtra(String.valueOf(directoryPickerConfig.ALLOW_READ_EXTERNAL_STORAGE), true);
                            intent.putExtra(String.valueOf(directoryPickerConfig.ACTIVITY_CODE_REQUEST), MyFileFragment.Companion.getACTIVITY_CODE_REQUEST_PATH());
                            activity.startActivityForResult(intent, MyFileFragment.Companion.getACTIVITY_CODE_REQUEST_PATH());
                        } else if (item.getItemId() == R.id.menu_share) {
                            allinone.mediaShare(vi.getFilePath(), activity);
                        } else if (item.getItemId() == R.id.menu_delete) {
                            // Reuses the shared file field, replacing whatever the last bind left
                            // there.
                            file = new File(vi.getFilePath());
                            if (file.exists()) {
                                // If the file is missing or the delete fails, the list and the
                                // rows stay as they are.
                                if (file.delete()) {
                                    try {
                                        // The media scanner rescans the path, which drops the
                                        // deleted file from the media store.
                                        allinone.removeFromGallery(file, activity);
                                    } catch (Exception e) {
                                        e.getStackTrace();
                                    }
                                    // Read once: after notifyItemRemoved the row has no adapter
                                    // position.
                                    int position = getAdapterPosition();
                                    mData.remove(position);
                                    notifyItemRemoved(position);
                                    // Rebinds the rows from the removed position onward, which
                                    // have each moved up one place.
                                    notifyItemRangeChanged(position, mData.size());

                                }
                            }


                        }
                        // Returns true for every menu item, including ones no branch handles, so
                        // the click counts as handled.
                        return true;
                    }
                });
                popup.show();
            } else if (clickIds[1] == view.getId()) {
                if (!vi.getFilePath().endsWith(".gif")) {
                    allinone.mPlayer(vi.getFilePath(), activity);
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            final recylerview_map_adapter vi = mData.get(getAdapterPosition());
            if (clickIds[1] == view.getId()) {
                // Opens the same popup as the menu button, anchored to the whole card.
                PopupMenu popup = new PopupMenu(activity, cardView);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.popup_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.menu_play) {
                            if (!vi.getFilePath().endsWith(".gif")) {
                                allinone.mPlayer(vi.getFilePath(), activity);
                            }
                        } else if (item.getItemId() == R.id.menu_rename) {
                            FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
                            DialogRename renameDialog = DialogRename.newInstance(vi.getFilePath(), completeListener);
                            renameDialog.setCancelable(false);
                            renameDialog.show(manager, "fragment_alert");
                        } else if (item.getItemId() == R.id.menu_movefile) {
                            MyFileFragment.Companion.setFilepath(vi.getFilePath());
                            Intent intent = new Intent(activity, directoryPicker.class);
                            intent.putExtra(String.valueOf(directoryPickerConfig.CREATE_NEW_DIRECTORY_WITH_THIS_NAME), "");
                            intent.putExtra(String.valueOf(directoryPickerConfig.ALLOW_READ_EXTERNAL_STORAGE), true);
                            intent.putExtra(String.valueOf(directoryPickerConfig.ACTIVITY_CODE_REQUEST), MyFileFragment.Companion.getACTIVITY_CODE_REQUEST_PATH());
                            activity.startActivityForResult(intent, MyFileFragment.Companion.getACTIVITY_CODE_REQUEST_PATH());
                        } else if (item.getItemId() == R.id.menu_share) {
                            allinone.mediaShare(vi.getFilePath(), activity);
                        } else if (item.getItemId() == R.id.menu_delete) {
                            file = new File(vi.getFilePath());
                            if (file.exists()) {
                                if (file.delete()) {
                                    try {
                                        allinone.removeFromGallery(file, activity);
                                    } catch (Exception e) {
                                        e.getStackTrace();
                                    }
                                    int position = getAdapterPosition();
                                    mData.remove(position);
                                    notifyItemRemoved(position);
                                    notifyItemRangeChanged(position, mData.size());
                                }
                            }
                        }
                        return true;
                    }
                });
                popup.show();
                // Consumed, so that the press does not also play the file.
                return true;
            }
            // Long presses on views other than the card are left unconsumed.
            return false;
        }
    }

    /**
     * Multiplies the seconds by 1000 and formats the resulting instant as "yyyy-MM-dd HH:mm:ss" in
     * the default zone and locale. For example, 1473451856 becomes 1473451856000 ms.
     */
    private String getDate(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        TimeZone tz = TimeZone.getDefault();
        calendar.add(Calendar.MILLISECOND, tz.getOffset(calendar.getTimeInMillis()));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date(timestamp * 1000);
        return sdf.format(date);
    }
}
