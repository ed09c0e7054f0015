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
 * Lists persons and shows a marker on one row only, the index given by extras "display".
 */
public class SelectedPersonAdapter extends BaseAdapter
{
  private Context context;
  private HashMap<String, Object> extras;
  private List<HashMap<String, Object>> persons;
  private List<HashMap<String, Object>> selectedPersons;

  public SelectedPersonAdapter(Context paramContext, List<HashMap<String, Object>> paramList1, HashMap<String, Object> paramHashMap, List<HashMap<String, Object>> paramList2)
  {
    this.context = paramContext;
    this.persons = paramList1;
    this.extras = paramHashMap;
    this.selectedPersons = paramList2;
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
    // "mobile" must be non-null, or toString throws even though str is not used afterwards.
    String str = localHashMap.get("mobile").toString();
    View localView = localLayoutInflater.inflate(2130903092, null);
    ImageView localImageView1 = (ImageView)localView.findViewById(2131165453);
    TextView localTextView = (TextView)localView.findViewById(2131165454);
    ImageView localImageView2 = (ImageView)localView.findViewById(2131165455);
    localTextView.setText(localHashMap.get("name").toString());
    Object localObject = this.extras.get("display");
    if (localObject != null)
    {
      // Rows below the size of selectedPersons never show the marker; a later row shows it only
      // when its index equals "display", e.g. display "5" with 3 selected marks row 5.
      if (paramInt >= this.selectedPersons.size())
      {
        if (paramInt == Integer.valueOf(localObject.toString()).intValue())
          localImageView2.setVisibility(0);
        else
          localImageView2.setVisibility(8);
      }
      else
      {
        localImageView2.setVisibility(8);
      }
    }
    else
    {
      localImageView2.setVisibility(8);
    }
    return localView;
  }
}
