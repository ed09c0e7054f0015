/*
 * Adapter that shows one button per label in Constant.labelList. Constant.labelMap maps each label
 * to the sound value kept in the remind settings. The constructor loads the current setting,
 * writing a default first if none exists. Tapping a button saves that sound, plays a preview with
 * a fresh MediaPlayer and redraws the list so the check mark moves.
 */
package com.calnolor.jttxl.ui.theother;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWTUtils;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.ui.setting.IMDao;

public class ChooseSoundAdapter extends CommonAdapter {

	/**
	 * Holds at most one preview player; each tap releases the previous player before creating a
	 * new one.
	 */
	private MediaPlayer mediaPlayer;
	private IMDao imDao;
	private NewsInRemindBean remindBean;
	private String selectedSound;
	
	public ChooseSoundAdapter(Context context) {
		super(context, R.layout.view_choose_sound_item);
		loadSettings(context);
	}
	
	/**
	 * An empty saved sound is replaced with Constant.defaultLabel and persisted at once, before
	 * selectedSound is read from the bean.
	 */
	private void loadSettings(Context context){
		imDao = IMDao.getInstance();
		remindBean = VWeChatApplication.getInstance().getNewsRemind();
		if (VWTUtils.isEmpty(remindBean.getSound())) {
			remindBean.setSound(Constant.defaultLabel);
			imDao.saveRemindSettings(remindBean);
		}
		selectedSound = remindBean.getSound();
	}
	
	public void releasePlayer(){
		if(mediaPlayer!=null){
			mediaPlayer.release();
			mediaPlayer=null;
		}
	}

	@Override
	public int getCount() {
		return Constant.labelList.size();
	}

	@Override
	public Object getItem(int position) {
		return getSoundName(position);
	}
	
	public String getSoundName(int position){
		return Constant.labelList.get(position);
	}

	@Override
	public BaseViewHolder createViewHolder(View view) {
		return new ViewHolder(view);
	}
	
	class ViewHolder extends BaseViewHolder{

		private Button soundButton;
		
		public ViewHolder(View view) {
			super(view);
			soundButton = (Button) view.findViewById(R.id.btn_sound);
		}
		
		@Override
		protected void bindView(final int position, View view, ViewGroup parent) {
			soundButton.setText(getSoundName(position));			
			// A row is marked when its mapped value starts with selectedSound; the other rows have
			// their drawables cleared.
			if(Constant.labelMap.get(getSoundName(position)).startsWith(selectedSound)){
				soundButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.group_selected, 0);
			}else {
				soundButton.setCompoundDrawables(null, null, null, null);
			}
			
			soundButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectedSound=Constant.labelMap.get(getSoundName(position));
					remindBean = VWeChatApplication.getInstance().getNewsRemind();
					remindBean.setSound(selectedSound);
					imDao.saveRemindSettings(remindBean);
					if(mediaPlayer!=null){
						mediaPlayer.release();
						mediaPlayer=null;
					}
					mediaPlayer = new MediaPlayer();
					Uri sound;
					// Row 0 plays the system default notification URI. Every other row parses its
					// stored value as a URI.
					if (position == 0) {
						sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					}else{
						sound=Uri.parse(selectedSound);
					}
					// A failure in setDataSource or prepare is only logged. start is still
					// attempted, and any exception it throws is logged too.
					try {
						mediaPlayer.setDataSource(context,sound);
						mediaPlayer.prepare();
					} catch (Exception e) {
						e.printStackTrace();
					} 
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						
						@Override
						public void onCompletion(MediaPlayer mp) {
							// The player is released when the preview finishes playing.
							mediaPlayer.release();
						}
					});
					try {
						mediaPlayer.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
					notifyDataSetChanged();
				}
			});
		}
	}

}
