/*
 * Lists the remarks written for a student, each row showing the remark text, the writer's avatar
 * and name, and the creation date. getView fills a recycled or newly inflated row from the
 * RemarkModel at that position. The private getDate splits the creation timestamp into year, month
 * and day, which are then formatted through the archive_growth_year string resource.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.models.RemarkModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.Timestamp;
import java.util.ArrayList;

public class ArchiveSendWordAdapter extends BaseAdapter{
    private Context context;
    private LayoutInflater inflater;
    private EClassApplication app;
    /**
     * The empty list is replaced by the constructor argument, so the adapter works directly on the
     * caller's list.
     */
    private ArrayList<RemarkModel> remaks= new ArrayList<RemarkModel>();
    public ArchiveSendWordAdapter(Context context,ArrayList<RemarkModel> remaks){
    	app = (EClassApplication) context.getApplicationContext();
    	this.remaks = remaks;
        this.context=context;
        inflater=LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return remaks.size();
    }
    @Override
    public Object getItem(int position) {
        return position;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        MyViewHolder holder;
        if(convertView==null){
            holder=new MyViewHolder();
            convertView=inflater.inflate(R.layout.archive_send_word, null);
            holder.send_word_content = (TextView)convertView.findViewById(R.id.send_word_contrent);
            holder.send_word_teacher_photo = (ImageView)convertView.findViewById(R.id.send_word_teacher_photo);
            holder.send_word_teacher = (TextView)convertView.findViewById(R.id.send_word_teacher);
            holder.send_word_time =(TextView)convertView.findViewById(R.id.send_word_time);
            convertView.setTag(holder);
        }else{
            holder=(MyViewHolder)convertView.getTag();
        }
        holder.send_word_content.setText(remaks.get(position).getRemarkName());
        // The remote avatar is loaded only when both the avatar object and its middle URL are
        // present. Both missing cases fall back to user_default_s, which also clears a picture
        // left on a recycled row.
        if (remaks.get(position).getAvatar() != null) {
        	if (remaks.get(position).getAvatar().getMiddle() != null) {
        		ImageLoader.getInstance().displayImage(
                		remaks.get(position).getAvatar().getMiddle(), holder.send_word_teacher_photo,app.getOptionsForRoundRectAvatar());
			} else {
				holder.send_word_teacher_photo.setImageResource(R.drawable.user_default_s);
			}
		}else {
			holder.send_word_teacher_photo.setImageResource(R.drawable.user_default_s);
		}
        String writer = remaks.get(position).getOwnerName();
        holder.send_word_teacher.setText(writer);
        // The creation time must not be null, because getDate calls toString on it.
        Timestamp ts = remaks.get(position).getCreateTime();
        ArrayList<Integer> date = getDate(ts);
        // The format receives three integer arguments in the order year, month, day, so
        // archive_growth_year must consume them in that order.
        String sFormat1 = context.getResources().getString(
                R.string.archive_growth_year);
        String text1 = String.format(sFormat1, date.get(0), date
                .get(1), date.get(2));
        holder.send_word_time.setText(text1);
        
       
        return convertView;
    }
    /**
     * Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.f...". The year and month come from the first
     * two parts of the split on "-", and the day comes from the third part up to the space. The
     * result is [year, month, day].
     */
    private ArrayList getDate(Timestamp ts){
        ArrayList dates = new ArrayList();
        String date[] = ts.toString().split("-");
        for(int i = 0;i<3;i++){
            if(i==2){
                String dayAndTime[] = date[2].toString().split( " ");
                dates.add(Integer.parseInt(dayAndTime[0]));
            }else{
                dates.add(Integer.parseInt(date[i]));
            }
        }
        return dates;
    }
    public class MyViewHolder{
        ImageView send_word_teacher_photo;
        TextView send_word_time;
        TextView send_word_teacher;
        TextView send_word_content;
        
    }
}
