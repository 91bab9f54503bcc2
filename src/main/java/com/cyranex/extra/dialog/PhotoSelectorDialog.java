/*
 * Full-screen dialog offering capture, gallery pick and delete, reporting the choice through
 * OnPhotoSelectorListener. The caller sets the listener and the delete flag before showing it,
 * because onCreateView reads deleteEnable once while building the view. Every click, including the
 * empty area and cancel, dismisses the dialog after any matching callback.
 */
package com.cyranex.extra.dialog;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torlaza.sld.R;

/**
 * 照片操作：拍照 / 从相册选择 / 删除。删除只在点击已有照片时显示。
 */
public class PhotoSelectorDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Needed before the dialog is shown; onClick calls it directly for the capture, gallery and
     * delete buttons.
     */
    private OnPhotoSelectorListener listener;

    /**
     * Defaults to false, so delete stays hidden unless setDeleteEnable(true) is called before the
     * view is built.
     */
    private boolean deleteEnable;

    public void setListener(OnPhotoSelectorListener listener) {
        this.listener = listener;
    }

    public void setDeleteEnable(boolean deleteEnable) {
        this.deleteEnable = deleteEnable;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-action-bar app theme lets the layout cover the screen, so its empty area serves
        // as the tap-outside target.
        setStyle(STYLE_NORMAL, R.style.AppTheme_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screens_dialog_photo_selector, container, false);
        view.findViewById(R.id.screens_empty_area).setOnClickListener(this);
        view.findViewById(R.id.screens_cancel).setOnClickListener(this);
        view.findViewById(R.id.screens_capture).setOnClickListener(this);
        view.findViewById(R.id.screens_choose_gallery).setOnClickListener(this);
        View delete = view.findViewById(R.id.screens_delete);
        delete.setOnClickListener(this);
        delete.setVisibility(deleteEnable ? View.VISIBLE : View.GONE);
        // A transparent window background leaves only the layout's own views visible over the
        // activity.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onClick(View v) {
        // 空白区域和取消只关闭对话框
        int id = v.getId();
        if (id == R.id.screens_capture) {
            listener.onCapture();
        } else if (id == R.id.screens_choose_gallery) {
            listener.onGallery();
        } else if (id == R.id.screens_delete) {
            listener.onDelete();
        }
        // Runs after the callback; allowing state loss lets the dismissal go through even when the
        // tap comes after state was saved.
        dismissAllowingStateLoss();
    }

    public interface OnPhotoSelectorListener {
        void onCapture();

        void onGallery();

        void onDelete();
    }
}
