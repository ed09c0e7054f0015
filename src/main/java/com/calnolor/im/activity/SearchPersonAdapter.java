/*
 * Lists search results as rows built from per-person maps, each row showing a name, two department
 * lines and a check mark. The check mark shows whether the person's "mobile" value is a key with a
 * non-null value in the shared selection map. The adapter reads that map but never changes it, so
 * callers update the map and refresh the list to move the marks.
 */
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

public class SearchPersonAdapter extends BaseAdapter
{
  private Context context;
  private List<HashMap<String, Object>> persons;
  /**
   * Keyed by mobile number value; a non-null value marks that person as selected.
   */
  private HashMap<String, Object> selectedMobiles;

  public SearchPersonAdapter(Context context, List<HashMap<String, Object>> persons, HashMap<String, Object> selectedMobiles)
  {
    this.context = context;
    this.persons = persons;
    this.selectedMobiles = selectedMobiles;
  }

  @Override
  public int getCount()
  {
    return this.persons.size();
  }

  @Override
  public Object getItem(int position)
  {
    return this.persons.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    LayoutInflater inflater = LayoutInflater.from(this.context);
    HashMap person = this.persons.get(position);
    // A new row is inflated on every call and the recycled convertView is ignored.
    View row = inflater.inflate(2130903090, null);
    ImageView checkMark = (ImageView)row.findViewById(2131165394);
    TextView nameText = (TextView)row.findViewById(2131165364);
    TextView departmentFirstText = (TextView)row.findViewById(2131165427);
    TextView departmentLastText = (TextView)row.findViewById(2131165428);
    // The "name" entry must be present, or toString throws NullPointerException.
    nameText.setText(person.get("name").toString());
    Object departmentFirst = person.get("departmentFirst");
    // An absent department value gives empty text.
    if (departmentFirst != null)
      departmentFirstText.setText(departmentFirst.toString());
    else
      departmentFirstText.setText("");
    Object departmentLast = person.get("departmentLast");
    if (departmentLast != null)
      departmentLastText.setText(departmentLast.toString());
    else
      departmentLastText.setText("");
    // With no selection map at all, every row shows the unselected mark.
    if (this.selectedMobiles != null)
    {
      if (this.selectedMobiles.get(person.get("mobile")) != null)
        checkMark.setBackgroundResource(R.drawable.im_contact_sel_s);
      else
        checkMark.setBackgroundResource(R.drawable.im_contact_sel_n);
    }
    else
    {
      checkMark.setBackgroundResource(R.drawable.im_contact_sel_n);
    }
    return row;
  }
}
