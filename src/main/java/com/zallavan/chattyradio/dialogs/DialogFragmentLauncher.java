/*
 * Opens the friend and room-message info dialogs, passing their models to the fragments as JSON
 * strings in the arguments bundle.
 */
package com.zallavan.chattyradio.dialogs;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.zallavan.chattyradio.chat.model.DialogModel;
import com.zallavan.chattyradio.chat.model.MessageModel;
import com.zallavan.chattyradio.chat.model.UserModel;

public class DialogFragmentLauncher {
  /**
   * The activity is only checked for null, and when it is null nothing is shown; the conversation
   * JSON goes under KEY_DATA and the fragment's class name is its tag.
   */
  public static void showDialogInfo(Activity activity, DialogModel model, FragmentManager fragmentManager) {
    if (activity !=  null) {
      FriendDialogClick dialogFragment = new FriendDialogClick();
      Bundle bundle = new Bundle();
      bundle.putString("KEY_DATA", DialogModel.toJson(model));
      dialogFragment.setArguments(bundle);
      dialogFragment.show(fragmentManager, FriendDialogClick.class.getName());
    }
  }

  /**
   * The user JSON is stored under the key user_id and the message JSON under KEY_DATA.
   */
  public static void showUserInfo(Activity activity, UserModel userModel, MessageModel messageModel,
                                  FragmentManager fragmentManager) {
    if (activity != null) {
      RoomMessageDialogClick dialogFragment = new RoomMessageDialogClick();
      Bundle bundle = new Bundle();
      bundle.putString("user_id", UserModel.toJson(userModel));
      bundle.putString("KEY_DATA", MessageModel.toJson(messageModel));
      dialogFragment.setArguments(bundle);
      dialogFragment.show(fragmentManager, RoomMessageDialogClick.class.getName());
    }
  }
}
