/*
 * Shows camera files in a GridView as square thumbnails, four to a row, and makes a tap on a tile
 * either open the single-image viewer or toggle a selection mark, depending on selectMode. getView
 * reuses item views through a ViewHolder and tags each image view with its file's path. It then
 * asks TellatoImageLoader for the bitmap; when a bitmap arrives later, the callback finds the tile
 * by that path tag, so a reused view now showing another file is left alone. Selection is kept in
 * mSelectMap keyed by position, and every toggle posts HAVE_IMAGE_CHECKED or NO_IMAGE_CHECKED to
 * the Handler passed in.
 */
package com.tellato.tellato.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.tellato.tellato.R;
import com.tellato.tellato.activity.TellatoSingleActivity;
import com.tellato.tellato.common.TellatoImageLoader;
import com.tellato.tellato.views.NativeImageView;
import com.icatch.wificam.customer.type.ICatchFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TellatoImageAdapter extends BaseAdapter {
	private Context mContext;
	private Handler mHandler;
	public List<ICatchFile>list;
	private Point mPoint = new Point(0, 0);
    /**
     * 选择状态标记
     */
 // 存储选中图片状态
    public HashMap<Integer, Boolean> mSelectMap = new HashMap<>();
    /**
     * When true, a tap toggles the tile's selection instead of opening the viewer; the shown code
     * only reads this flag.
     */
    public boolean selectMode = false;
	/**
	 * Searched by path tag in the loader callback to reach whichever tile is currently showing a
	 * given file.
	 */
	private GridView mGridView;
	/**
	 * Static and set to the constructor's list. setData leaves it unchanged.
	 */
	public static List<ICatchFile>fileList;
	protected LayoutInflater mInflater;
	//有图片选中状态
	private static final int HAVE_IMAGE_CHECKED=20;
	//无图片选中状态
	private static final int NO_IMAGE_CHECKED=21;
	
	
	/**
	 * context must be an Activity, because getView casts it to one to read the screen width.
	 */
	public TellatoImageAdapter(Context context,Handler handler, List<ICatchFile>list,GridView mGridView) {
		mContext = context;
		this.list=list;
		fileList = list;
		mHandler = handler;
		this.mGridView = mGridView;
		this.mInflater=LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return list.size();
	}
	
	/**
	 * Only the list reference changes; mSelectMap keeps its position keys, so any marks stay on
	 * the same positions in the new list.
	 */
	public void setData(List<ICatchFile>list){
		this.list=list;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.d("TellatoImageAdapter", "getView run");
		
		// path stays null when the list is empty, and the image view's tag is then null.
		String path = null;
		if(list.size() > 0){
			path = list.get(position).getFilePath();
		}
		
		final ViewHolder holder;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.image_filter_layout, null);
			WindowManager wm=((Activity)mContext).getWindowManager();
			int width=wm.getDefaultDisplay().getWidth();
			// Four columns sharing 12 pixels of spacing: on a 1080-pixel-wide screen each tile is
			// (1080 - 12) / 4 = 267 pixels square, and integer division drops any remainder.
			int itemWidth = (width - 12) / 4;
			int itemHeight = itemWidth ;
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(itemWidth, itemHeight);
			convertView.setLayoutParams(param);
			holder = new ViewHolder();
			
			holder.mImageView = (NativeImageView) convertView.findViewById(R.id.child_image);
			holder.mSelect = (ImageView) convertView.findViewById(R.id.child_imageButton);
			holder.mImageView.setOnMeasureListener(new NativeImageView.OnMeasureListener() {
				
				@Override
				public void onMeasureSize(int width, int height) {
					mPoint.set(width, height);
					
				}
			});
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
			// A reused view may still show the previous file's bitmap, so it is reset to the
			// placeholder before the new file loads.
			holder.mImageView.setImageResource(R.drawable.multi_default);
		}
		holder.mImageView.setTag(path);
		
		holder.mImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(selectMode){
					// A missing key counts as unselected, so the pop animation plays only when a
					// tile goes from unselected to selected.
					if (!mSelectMap.containsKey(position) || !mSelectMap.get(position)) {
						// 当前未选中状态
						addAnimation(holder.mSelect);
					}
					// The mark's visibility, not the map, decides the new state; the two agree
					// because getView sets visibility from the map each time it binds a tile.
					if (holder.mSelect.getVisibility() == View.GONE) {
						holder.mSelect.setVisibility(View.VISIBLE);
						mSelectMap.put(position, true);
					} else if (holder.mSelect.getVisibility() == View.VISIBLE) {
						holder.mSelect.setVisibility(View.GONE);
						mSelectMap.put(position, false);
					} 
					
					// The selected count is worked out again on every tap, so the Handler always
					// gets the state after this toggle.
					if(getSelectItems().size()>0){
						mHandler.obtainMessage(HAVE_IMAGE_CHECKED).sendToTarget();					
					}else{
						mHandler.obtainMessage(NO_IMAGE_CHECKED).sendToTarget();
					}				
				}else{
					Log.d("Orrin", ":::"+position);
					imageBrowser(position);
				}				
			}
		});
		
		// Restores the mark from the map when a tile is bound again, since reused views carry over
		// the visibility of their last position.
		if(mSelectMap.containsKey(position) && mSelectMap.get(position)){
			holder.mSelect.setVisibility(View.VISIBLE);
		}
		else{
			holder.mSelect.setVisibility(View.GONE);
		}
		
		Bitmap bitmap = null;
		if(list.size() > 0){
			// A non-null return is shown at once; on null the placeholder is set and the callback
			// is left to fill the tile later.
			bitmap = TellatoImageLoader.getInstance().loadTellatoImage(list.get(position), null, new TellatoImageLoader.TellatoImageCallBack() {
				
				@Override
				public void onImageLoader(Bitmap bitmap, ICatchFile file, View view) {
					// The lookup uses the path from the callback's file rather than holder, so the
					// bitmap only reaches a view whose tag still equals that path.
					ImageView mImageView = (ImageView) mGridView.findViewWithTag(file.getFilePath());
					
					if (bitmap != null && mImageView != null) {
						Log.e("Tellato Image", "image down successed!!");
						mImageView.setImageBitmap(bitmap);					
					}
					
				}
			});
		}
		
		if (bitmap != null) {			
			holder.mImageView.setImageBitmap(bitmap);	
		}else{
			Log.e("Tellato Image", "bitmap is null");
			holder.mImageView.setImageResource(R.drawable.multi_default);
		}
		return convertView;
	}

	public static class ViewHolder{
		public NativeImageView mImageView;
		public ImageView mSelect;
	}
	
	/**
	 * Only the index goes in the Intent as curIdx.
	 */
	private void imageBrowser(int position) {

		Intent intent = new Intent(); // 创建Intent对象

		
		intent.setClass(mContext, TellatoSingleActivity.class);	
		intent.putExtra("curIdx",position); 		
		
		// FLAG_ACTIVITY_NEW_TASK lets startActivity run even when the context is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent); // 调用startActivity方法启动一个Activity
		     	
		} 
	
	 /**
     * 设置GridView Item点击动画效果
     */
    private void addAnimation(View view) {
        // Scale grows from half size to 1.3 and settles back to 1.0 over 150 ms, so the mark pops
        // briefly when it appears.
        float[] values = new float[] { 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f, 1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1.0f };
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", values),
                         ObjectAnimator.ofFloat(view, "scaleY", values));
        set.setDuration(150);
        set.start();
    }
    
    /**
     * Returns the positions whose value is true. Entries set to false on deselect stay in the map
     * and are skipped. The order follows HashMap iteration, not position order.
     */
    public List<Integer> getSelectItems() {
        List<Integer> list = new ArrayList<Integer>();
        Iterator<Map.Entry<Integer, Boolean>> it = mSelectMap.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry<Integer, Boolean> entry = it.next();
            if(entry.getValue()) {
                list.add(entry.getKey());
            }
        }
        return list;
    }
}
