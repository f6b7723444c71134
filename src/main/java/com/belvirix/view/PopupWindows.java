/*
 * Bottom popup with camera, album and cancel buttons that starts the photo-picking flow through
 * the PhotoPickerHandler singleton. The two-argument constructor inflates the layout, starts the
 * imgpicker_fade_ins animation on the whole view and imgpicker_bottom_in on the ll_popup panel,
 * sizes the popup to full screen, shows it at the bottom of parent and then wires the buttons. The
 * camera and album buttons first set the static ImageBoss.PHOTO_ACTION from IS_NEED_CROP, then
 * pass the context to the handler, and only then ask it to act, because later steps read both.
 * Each of the three buttons dismisses the popup.
 */
package com.belvirix.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.belvirix.R;
import com.belvirix.helper.DialogHelper;
import com.belvirix.util.photopicker.ImageBoss;
import com.belvirix.util.photopicker.PhotoPickerHandler;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.UtilsTransActivity;

import java.util.List;

public class PopupWindows extends PopupWindow {

    /**
     * Creates an empty popup: nothing is inflated, wired or shown.
     */
    public PopupWindows(Context mContext) {
        super(mContext);
    }

    public PopupWindows(final Context mContext, View parent) {

        super(mContext);
        View view = View.inflate(mContext, R.layout.item_imgpicker_popupwindow, null);
        view.startAnimation(AnimationUtils.loadAnimation(mContext,
                R.anim.imgpicker_fade_ins));
        LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
                R.anim.imgpicker_bottom_in));

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A non-null background, together with focusable and outside-touchable, lets a tap outside
        // the popup or a back press dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(view);
        // The popup is shown inside the constructor, so creating this object displays it; parent
        // supplies the window token, so it must already be attached.
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        update();

        Button btnCamera = (Button) view
                .findViewById(R.id.item_popupwindows_camera);
        btnCamera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // PHOTO_ACTION is shared static state read later in the flow, for example as the
                // request code and crop source, so it is set before the handler is called.
                if (ImageBoss.IS_NEED_CROP) {
                    ImageBoss.PHOTO_ACTION = ImageBoss.ACTION_CAMERA_CROP;
                } else {
                    ImageBoss.PHOTO_ACTION = ImageBoss.ACTION_CAMERA;
                }
                // initContext runs before openCamera so the singleton acts on this popup's context
                // instead of one left over from an earlier call.
                PhotoPickerHandler.getInstance().initContext(mContext);
                PhotoPickerHandler.getInstance().openCamera();
                dismiss();
            }
        });
        Button btnPhoto = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        btnPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ImageBoss.IS_NEED_CROP) {
                    ImageBoss.PHOTO_ACTION = ImageBoss.ACTION_ALBUM_CROP;
                } else {
                    ImageBoss.PHOTO_ACTION = ImageBoss.ACTION_ALBUM;
                }
                PhotoPickerHandler.getInstance().initContext(mContext);
                // On API 23 and above, runtime permissions are requested. The request does not
                // block, so the picker opens from onGranted once the answer comes back.
                if(DeviceUtils.getSDKVersionCode()>=23){
                    // On API 23 and above, the picker opens only from onGranted. If the user
                    // denies, nothing is launched, and the settings dialog appears only when at
                    // least one permission is denied forever.
                    PermissionUtils.permission("android.permission.READ_PHONE_STATE","android.permission.WRITE_SETTINGS","android.permission.READ_EXTERNAL_STORAGE").
                            rationale(new PermissionUtils.OnRationaleListener() {
                        @Override
                        public void rationale(UtilsTransActivity activity, PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                            // The rationale dialog receives shouldRequest, which it uses to
                            // continue or abandon the request.
                            DialogHelper.showRationaleDialog(shouldRequest);
                        }
                    }).callback(new PermissionUtils.FullCallback() {
                        @Override
                        public void onGranted(List<String> permissionsGranted) {
                            LogUtils.d( permissionsGranted);
                            PhotoPickerHandler.getInstance().choosePhotoClick();
                        }

                        @Override
                        public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                            if (!permissionsDeniedForever.isEmpty()) {
                                DialogHelper.showOpenAppSettingDialog();
                            }
                            LogUtils.d(permissionsDeniedForever, permissionsDenied);
                        }
                    }).request();
                } else {
                    PhotoPickerHandler.getInstance().choosePhotoClick();
                }

                // The popup is dismissed at once, before the permission answer arrives. The
                // callbacks do not touch the popup; they go through the handler singleton.
                dismiss();
            }
        });
        Button btnCancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
