// Stand-in for ChatKit (com.stfalcon.chatkit.dialogs.DialogsList): a vertical RecyclerView of a
// DialogsListAdapter.
package com.stfalcon.chatkit.dialogs;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.models.IDialog;

public class DialogsList extends RecyclerView {

    public DialogsList(Context context) {
        super(context);
    }

    public DialogsList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogsList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public <DIALOG extends IDialog> void setAdapter(DialogsListAdapter<DIALOG> adapter) {
        setLayoutManager(new LinearLayoutManager(getContext()));
        // Attributes given to the constructors are never read here; ChatKit's DialogsList parses
        // them into a style for the adapter.
        super.setAdapter(adapter);
    }
}
