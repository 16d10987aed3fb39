/*
 * A fragment that shows a grid of frame shapes. onViewCreated builds a fixed list of FrameItem
 * entries and hands it to FrameAdapter. The adapter decodes each drawable at about 70dp and turns
 * a ripple tap into a confirmation dialog. Confirming the dialog stores the item's shape constant
 * under "SHAPE_TYPE" in the private "SettingPreference" preferences.
 */
package com.lorrono.lovelockscreen.tabs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.lorrono.lovelockscreen.activity.SetPasswordActivity;
import com.lorrono.lovelockscreen.util.BitmapUtils;
import com.andexert.library.RippleView;
import com.bsoft.app.lockscreen.password.R;

public class FramePickerFragment extends Fragment {
    private static final int COLUMN_COUNT = 8;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frame_picker_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        GridView gridView = (GridView) view.findViewById(R.id.grid_view);
        // The items are rebuilt each time the view is created, and the adapter keeps the array it
        // is given.
        FrameItem[] frameItems = getFrameItems();
        gridView.setAdapter(new FrameAdapter(getContext(), frameItems));
    }

    private FrameItem[] getFrameItems() {
        // The order here is the grid order. Each entry passes the same drawable as both images,
        // and the adapter reads only drawableRes.
        FrameItem[] frameItems = new FrameItem[]{
                new FrameItem(R.drawable.circle_selected, R.drawable.circle_selected, SetPasswordActivity.SHAPE_CIRCLE),
                new FrameItem(R.drawable.egg_select, R.drawable.egg_select, SetPasswordActivity.SHAPE_EGG),
                new FrameItem(R.drawable.heart_select, R.drawable.heart_select, SetPasswordActivity.SHAPE_HEART),
                new FrameItem(R.drawable.hex_select, R.drawable.hex_select, SetPasswordActivity.SHAPE_HEX),
                new FrameItem(R.drawable.mul_select, R.drawable.mul_select, SetPasswordActivity.SHAPE_MUL),
                new FrameItem(R.drawable.star_select, R.drawable.star_select, SetPasswordActivity.SHAPE_STAR),
                new FrameItem(R.drawable.frame_16, R.drawable.frame_16, SetPasswordActivity.SHAPE_16),
                new FrameItem(R.drawable.frame_18, R.drawable.frame_18, SetPasswordActivity.SHAPE_18),
        };

        return frameItems;
    }

    private static class FrameAdapter extends BaseAdapter {

        FrameItem[] frames;
        Context     context;
        int itemWidth;
        int itemHeight;
        SharedPreferences prefs;

        public FrameAdapter(Context context, FrameItem[] frames) {
            this.context = context;
            this.frames = frames;

            // Converts 70dp to pixels for the current density (for example, 70 * 2.0 = 140 px on a
            // density-2 screen); this is the target size for down-sampled decoding.
            itemWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, context.getResources().getDisplayMetrics());
            itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, context.getResources().getDisplayMetrics());

            // Opened once per adapter; every dialog this adapter shows writes to this same
            // preferences file.
            prefs = context.getSharedPreferences("SettingPreference", Context.MODE_PRIVATE);
        }

        @Override
        public int getCount() {
            return frames.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Only a null convertView is inflated; recycled rows are reused as they are.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.image_frame_item, parent, false);
            }

            final FrameItem item = frames[position];
            final ImageView imageView = (ImageView) convertView.findViewById(R.id.image_view);
            // The bitmap is decoded again on every bind, including when a recycled row is rebound,
            // and it is not cached.
            imageView.setImageBitmap(BitmapUtils.decodeSampledBitmapFromResource(context.getResources(), frames[position].drawableRes, itemWidth, itemHeight));

            // The cast requires the root of image_frame_item to be a RippleView; any other root
            // type throws ClassCastException.
            RippleView rippleView = (RippleView) convertView;
            // Setting the listener on each bind replaces the one left from the row's previous
            // position, so a tap acts on the item now shown.
            rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.str_19);
                    builder.setMessage(R.string.str_18);
                    builder.setPositiveButton(R.string.str_11, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button writes; the negative button stores nothing,
                            // so the saved shape stays as it was.
                            prefs.edit().putInt("SHAPE_TYPE", item.shapeType).commit();
                        }
                    });
                    builder.setNegativeButton(R.string.str_06, null);
                    // Because the dialog is not cancelable, back and outside taps don't close it,
                    // and the user has to press one of the two buttons.
                    builder.setCancelable(false);
                    builder.show();
                }
            });
            return convertView;
        }
    }

    /**
     * One frame choice: the drawable shown in the grid, a second image resource, and the shape
     * constant saved when the frame is chosen.
     */
    private static class FrameItem {

        int drawableRes;
        int selectedRes;
        int shapeType;

        public FrameItem(int res, int selectedRes, int shapeType) {
            this.drawableRes = res;
            this.selectedRes = selectedRes;
            this.shapeType = shapeType;
        }

        /**
         * Here shapeType keeps its default of 0.
         */
        public FrameItem(int res, int selectedRes) {
            this.drawableRes = res;
            this.selectedRes = selectedRes;
        }
    }
}
