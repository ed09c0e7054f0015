package com.calnolor.im.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Lists search results; a row is marked when its "mobile" is a key in selectedMobiles.
 */
public class SearchPersonAdapter extends BaseAdapter
{
  private Context context;
  private List<HashMap<String, Object>> persons;
  private HashMap<String, Object> selectedMobiles;

  public SearchPersonAdapter(Context paramContext, List<HashMap<String, Object>> paramList, HashMap<String, Object> paramHashMap)
  {
    this.context = paramContext;
    this.persons = paramList;
    this.selectedMobiles = paramHashMap;
  }

  @Override
  public int getCount()
  {
    return this.persons.size();
  }

  @Override
  public Object getItem(int paramInt)
  {
    return this.persons.get(paramInt);
  }

  @Override
  public long getItemId(int paramInt)
  {
    return paramInt;
  }

  @Override
  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    LayoutInflater localLayoutInflater = LayoutInflater.from(this.context);
    HashMap localHashMap = this.persons.get(paramInt);
    // A new row is inflated on every call and the recycled paramView is ignored.
    View localView = localLayoutInflater.inflate(2130903090, null);
    ImageView localImageView = (ImageView)localView.findViewById(2131165394);
    TextView localTextView1 = (TextView)localView.findViewById(2131165364);
    TextView localTextView2 = (TextView)localView.findViewById(2131165427);
    TextView localTextView3 = (TextView)localView.findViewById(2131165428);
    // Every person must have a non-null "name"; the department fields may be missing and show as
    // empty text.
    localTextView1.setText(localHashMap.get("name").toString());
    Object localObject = localHashMap.get("departmentFirst");
    if (localObject != null)
      localTextView2.setText(localObject.toString());
    else
      localTextView2.setText("");
    Object localObject1 = localHashMap.get("departmentLast");
    if (localObject1 != null)
      localTextView3.setText(localObject1.toString());
    else
      localTextView3.setText("");
    // With no selection map, every row shows the unselected background.
    if (this.selectedMobiles != null)
    {
      if (this.selectedMobiles.get(localHashMap.get("mobile")) != null)
        localImageView.setBackgroundResource(2130837823);
      else
        localImageView.setBackgroundResource(2130837822);
    }
    else
    {
      localImageView.setBackgroundResource(2130837822);
    }
    return localView;
  }
}
