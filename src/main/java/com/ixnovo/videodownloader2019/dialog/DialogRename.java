/*
 * Shows an edit field holding a file's name without its extension. On OK it renames the file in
 * the same folder to the typed name plus the old extension. The path travels in the arguments and
 * the listener in a field. After a successful rename the listener's renameFromDialog is called and
 * the dialog closes; otherwise a toast says why nothing changed.
 */
package com.ixnovo.videodownloader2019.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.ixnovo.videodownloader2019.R;

import java.io.File;

/**
 * Renames a file in its folder, keeping its extension, and tells the listener.
 */
public class DialogRename extends DialogFragment {

    public interface OnCompleteListener {
        void onItemClick(String path);

        void renameFromDialog();
    }

    private OnCompleteListener listener;

    public static DialogRename newInstance(String path, OnCompleteListener listener) {
        DialogRename dialog = new DialogRename();
        Bundle arguments = new Bundle();
        arguments.putString("path", path);
        dialog.setArguments(arguments);
        // The listener is kept only in this field, not in the arguments bundle.
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_rename, container, false);
        final File file = new File(getArguments().getString("path"));
        String name = file.getName();
        // The extension starts at the last dot: clip.final.mp4 gives .mp4 and shows clip.final; a
        // name without a dot gives an empty extension and is shown whole.
        final String extension = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.'));
        final EditText text = view.findViewById(R.id.rename_text);
        text.setText(name.substring(0, name.length() - extension.length()));
        view.findViewById(R.id.rename_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are dropped, so a name of only spaces counts as empty.
                String newName = text.getText().toString().trim();
                if (newName.isEmpty()) {
                    Toast.makeText(getActivity(), "Please type a name.", Toast.LENGTH_SHORT).show();
                } else if (file.renameTo(new File(file.getParentFile(), newName + extension))) {
                    // renameTo reports failure by returning false rather than by throwing, so only
                    // a rename that happened reaches the listener, and that is before the dialog
                    // closes.
                    listener.renameFromDialog();
                    dismiss();
                } else {
                    Toast.makeText(getActivity(), "Sorry, the file can't be renamed.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        view.findViewById(R.id.rename_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
