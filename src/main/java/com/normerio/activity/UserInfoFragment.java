package com.normerio.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normerio.customview.BadgeView;
import com.normerio.util.FileUtil;
import com.normerio.util.UtilBitmap;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

/**
 * Profile tab showing the cached avatar, nickname and email from the "normerio_user_info"
 * preferences, plus an unread-news badge.
 */
public class UserInfoFragment extends MyFragment implements android.view.View.OnClickListener {
    private LinearLayout back;
    private BadgeView badgeView;
    private Bitmap bitmap;
    private ImageView face;
    private FileUtil fileUtil;
    private RelativeLayout item1;
    private RelativeLayout item3;
    private RelativeLayout item4;
    private RelativeLayout item5;
    private TextView my_news;
    private SharedPreferences sp;
    private TextView user_id;
    private TextView user_nick;
    private AsyncHttpClient client=new AsyncHttpClient();
    private boolean needDownloadImg=true;

    public UserInfoFragment() {
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=null;
        // Returns a null view when chargeGetActivity() fails; the views then stay null and
        // updateData returns at its first check.
        if(!chargeGetActivity())
            return view;
        sp=getActivity().getSharedPreferences("normerio_user_info", Context.MODE_PRIVATE);
        fileUtil=new FileUtil();
        view=inflater.inflate(R.layout.userinfo_fragment, null);
        item1=(RelativeLayout)view.findViewById(R.id.item1);
        item3=(RelativeLayout)view.findViewById(R.id.item3);
        item4=(RelativeLayout)view.findViewById(R.id.item4);
        item5=(RelativeLayout)view.findViewById(R.id.item5);
        my_news=(TextView)view.findViewById(R.id.my_news);
        face=(ImageView)view.findViewById(R.id.face);
        user_nick=(TextView)view.findViewById(R.id.user_name);
        user_id=(TextView)view.findViewById(R.id.user_id);
        back=(LinearLayout)view.findViewById(R.id.back_icon);
        item1.setOnClickListener(this);
        item3.setOnClickListener(this);
        item4.setOnClickListener(this);
        item5.setOnClickListener(this);
        back.setVisibility(View.GONE);
        badgeView=new BadgeView(getActivity(), my_news);
        if(badgeView!=null) {
        	badgeView.setText("");
            badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
            badgeView.setTextSize(7F);
        }
        updateData();
        return view;
    }

    /**
     * Shows the avatar from local_icon_path when it decodes, otherwise the placeholder, and
     * downloads local_icon_url only when that URL is set and no cached image was shown.
     */
    private void updateData() {
        if(face==null||user_nick==null||user_id==null)
            return;
        File file=new File(sp.getString("local_icon_path", ""));
        if(!file.exists()){
        	bitmap=UtilBitmap.readBitmap(getActivity(), R.drawable.personal_loading);
        	if(bitmap!=null){
        		bitmap=UtilBitmap.getRoundedCornerBitmap(bitmap);
        	}
            needDownloadImg=true;
        }
        else {
            bitmap=UtilBitmap.readBitmap(getActivity(), sp.getString("local_icon_path", ""));
            if(bitmap!=null){
            	bitmap=UtilBitmap.getRoundedCornerBitmap(bitmap);
            	needDownloadImg=false;
            }
            else {
            	bitmap=UtilBitmap.getRoundedCornerBitmap(UtilBitmap.readBitmap(getActivity(), R.drawable.personal_loading));
            	needDownloadImg=true;
            }
        }
        face.setImageBitmap(bitmap);
        if(!"".equals(sp.getString("local_icon_url", "")) && needDownloadImg) {
        	client.get(getActivity(),
                    sp.getString("local_icon_url", ""), new FileAsyncHttpResponseHandler(new File(fileUtil.getImgCachePath()+"/icon.pic")) {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, File downloaded) {
                            // The response can arrive after the fragment has left its activity,
                            // and getActivity() is needed to load the placeholder.
                            if(!chargeGetActivity()) {
                            	return;
                            }
                            bitmap=UtilBitmap.readBitmap(getActivity(), R.drawable.personal_loading);
                            if(bitmap!=null){
                            	bitmap=UtilBitmap.getRoundedCornerBitmap(bitmap);
                            	face.setImageBitmap(bitmap);
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, File downloaded) {
                        	bitmap=fileUtil.readBitMap(downloaded.getAbsolutePath());
                        	if(bitmap!=null){
                        		bitmap=UtilBitmap.getRoundedCornerBitmap(bitmap);
                        		face.setImageBitmap(bitmap);
                                // Recording the path makes the next updateData read from disk and
                                // skip the download.
                                sp.edit().putString("local_icon_path", downloaded.getAbsolutePath()).commit();
                        	}
                            
                        }
                    });
        }
        user_nick.setText(sp.getString("local_nick", ""));
        user_id.setText(sp.getString("local_email", ""));
    }

    @Override
    public void onClick(View v) {
        if(!chargeGetActivity())
            return;
        // Each clickable item needs a numeric tag; a missing or non-numeric tag throws, and values
        // other than 1, 3, 4 and 5 are ignored.
        int tag=Integer.parseInt(v.getTag().toString());
        Intent intent=new Intent();
        switch(tag) {
        case 1:
            intent=new Intent();
            intent.setClass(getActivity(), SetUserInfoActivity.class);
            // Started through the activity, so the result goes to the activity's onActivityResult,
            // not this fragment's.
            getActivity().startActivityForResult(intent, 0);
            break;

        case 3:
            intent.putExtra("type", -1);
            intent.setClass(getActivity(), MyCollectionActivity.class);
            startActivity(intent);
            break;

        case 4:
            intent.setClass(getActivity(), SettingActivity.class);
            // Started through the fragment, so onActivityResult here reloads the profile on
            // return.
            startActivityForResult(intent, 0);
            break;

        case 5:
            // Zeroing the stored count keeps onResume from showing the badge again.
            sp.edit().putInt("push_mynews_count", 0).commit();
            badgeView.hide();
            intent.setClass(getActivity(), MyNewsActivity.class);
            startActivity(intent);
            break;

        default:
            return;
        }
    }

    public void showNotifycation() {
        if(badgeView!=null)
        	badgeView.show();
    }

    public void hiddenNotifycation() {
    	if(badgeView!=null)
    		badgeView.hide();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(badgeView!=null) {
            if(sp.getInt("push_mynews_count", 0)==0)
            	badgeView.hide();
            else badgeView.show();
        }
    }

	@Override
	public void onActivityResult(int request, int result, Intent data) {
		// Request and result codes are ignored; the profile reloads even after a cancel.
		updateData();
	}

}
