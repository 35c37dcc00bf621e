// Stand-in for ChatKit (com.stfalcon.chatkit.dialogs.DialogsListAdapter): the conversation list,
// each row inflated from the given layout and bound by the given holder class (constructor (View)).
package com.stfalcon.chatkit.dialogs;

import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.ViewHolder;
import com.stfalcon.chatkit.commons.models.IDialog;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.zallavan.chattyradio.R;

import java.util.ArrayList;
import java.util.List;

public class DialogsListAdapter<DIALOG extends IDialog> extends RecyclerView.Adapter<DialogsListAdapter.BaseDialogViewHolder> {

    public interface OnDialogClickListener<DIALOG extends IDialog> {
        void onDialogClick(DIALOG dialog);
    }

    public interface OnDialogLongClickListener<DIALOG extends IDialog> {
        void onDialogLongClick(DIALOG dialog);
    }

    private final int itemLayoutId;
    private final Class<? extends BaseDialogViewHolder> holderClass;
    private final ImageLoader imageLoader;
    private final List<DIALOG> items = new ArrayList<>();
    private OnDialogClickListener<DIALOG> onDialogClickListener;
    private OnDialogLongClickListener<DIALOG> onLongItemClickListener;

    public DialogsListAdapter(int itemLayoutId, Class<? extends BaseDialogViewHolder> holderClass, ImageLoader imageLoader) {
        this.itemLayoutId = itemLayoutId;
        this.holderClass = holderClass;
        this.imageLoader = imageLoader;
    }

    public void setItems(List<DIALOG> dialogs) {
        items.clear();
        items.addAll(dialogs);
        notifyDataSetChanged();
    }

    public void addItem(int position, DIALOG dialog) {
        items.add(position, dialog);
        notifyItemInserted(position);
    }

    /** Replaces the dialog with the same id; does nothing when there is none. */
    public void updateItemById(DIALOG dialog) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId().equals(dialog.getId())) {
                items.set(i, dialog);
                notifyItemChanged(i);
                return;
            }
        }
    }

    public void deleteById(String id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId().equals(id)) {
                items.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    public List<DIALOG> getItems() {
        return items;
    }

    public void setOnDialogClickListener(OnDialogClickListener<DIALOG> onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    public void setOnDialogLongClickListener(OnDialogLongClickListener<DIALOG> onLongItemClickListener) {
        this.onLongItemClickListener = onLongItemClickListener;
    }

    @Override
    public BaseDialogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        try {
            BaseDialogViewHolder holder = holderClass.getConstructor(View.class).newInstance(view);
            holder.imageLoader = imageLoader;
            return holder;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + holderClass, e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(BaseDialogViewHolder holder, int position) {
        holder.onDialogClickListener = onDialogClickListener;
        holder.onLongItemClickListener = onLongItemClickListener;
        holder.onBind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public abstract static class BaseDialogViewHolder<DIALOG extends IDialog> extends ViewHolder<DIALOG> {
        protected ImageLoader imageLoader;
        protected OnDialogClickListener<DIALOG> onDialogClickListener;
        protected OnDialogLongClickListener<DIALOG> onLongItemClickListener;

        public BaseDialogViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** Binds name, photo, last message with its date, and the unread count; a tap or a long press reports the dialog. */
    public static class DialogViewHolder<DIALOG extends IDialog> extends BaseDialogViewHolder<DIALOG> {
        protected TextView tvName;
        protected ImageView ivAvatar;
        protected TextView tvLastMessage;
        protected TextView tvDate;
        protected TextView tvBubble;

        public DialogViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.dialogName);
            ivAvatar = itemView.findViewById(R.id.dialogAvatar);
            tvLastMessage = itemView.findViewById(R.id.dialogLastMessage);
            tvDate = itemView.findViewById(R.id.dialogDate);
            tvBubble = itemView.findViewById(R.id.dialogUnreadBubble);
        }

        @Override
        public void onBind(final DIALOG dialog) {
            // Only the name, photo, last text, date and unread count are bound, with no styling
            // from list attributes; ChatKit's holder also styles the row and can show the last
            // sender's avatar.
            IMessage last = dialog.getLastMessage();
            if (tvName != null) {
                tvName.setText(dialog.getDialogName());
            }
            if (ivAvatar != null && imageLoader != null) {
                imageLoader.loadImage(ivAvatar, dialog.getDialogPhoto(), null);
            }
            if (tvLastMessage != null) {
                tvLastMessage.setText(last != null ? last.getText() : "");
            }
            if (tvDate != null) {
                tvDate.setText(last == null || last.getCreatedAt() == null ? ""
                        : DateFormat.format(DateUtils.isToday(last.getCreatedAt().getTime()) ? "HH:mm" : "d MMM", last.getCreatedAt()));
            }
            if (tvBubble != null) {
                tvBubble.setText(String.valueOf(dialog.getUnreadCount()));
                tvBubble.setVisibility(dialog.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
            }
            itemView.setOnClickListener(v -> {
                if (onDialogClickListener != null) {
                    onDialogClickListener.onDialogClick(dialog);
                }
            });
            itemView.setOnLongClickListener(v -> {
                if (onLongItemClickListener != null) {
                    onLongItemClickListener.onDialogLongClick(dialog);
                }
                return true;
            });
        }
    }
}
