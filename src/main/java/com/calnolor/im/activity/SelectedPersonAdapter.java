/*
 * Lists people as rows of a name and an optional remove mark, taking the mark's state from the
 * shared extras map. Only the row whose position equals the integer in extras "display" shows the
 * mark, and only when that position is not below the size of selectedPersons; every other row
 * hides it.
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

public class SelectedPersonAdapter extends BaseAdapter
{
  private Context context;
  /**
   * Holds "display" as a row position in text form; an absent or null entry hides the mark on
   * every row.
   */
  private HashMap<String, Object> extras;
  private List<HashMap<String, Object>> persons;
  private List<HashMap<String, Object>> selectedPersons;

  public SelectedPersonAdapter(Context context, List<HashMap<String, Object>> persons, HashMap<String, Object> extras, List<HashMap<String, Object>> selectedPersons)
  {
    this.context = context;
    this.persons = persons;
    this.extras = extras;
    this.selectedPersons = selectedPersons;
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
    // "mobile" must be non-null, or toString throws even though mobile is not used afterwards.
    String mobile = person.get("mobile").toString();
    View row = inflater.inflate(2130903092, null);
    ImageView imageView = (ImageView)row.findViewById(2131165453);
    TextView nameText = (TextView)row.findViewById(2131165454);
    ImageView removeMark = (ImageView)row.findViewById(2131165455);
    nameText.setText(person.get("name").toString());
    Object display = this.extras.get("display");
    if (display != null)
    {
      // Example: with two selected persons and display "3", rows 0 and 1 always hide the mark and
      // row 3 shows it, while display "1" would show no mark at all. A display value that is not
      // an integer makes Integer.valueOf throw NumberFormatException.
      if (position >= this.selectedPersons.size())
      {
        if (position == Integer.valueOf(display.toString()).intValue())
          removeMark.setVisibility(View.VISIBLE);
        else
          removeMark.setVisibility(View.GONE);
      }
      else
      {
        removeMark.setVisibility(View.GONE);
      }
    }
    else
    {
      removeMark.setVisibility(View.GONE);
    }
    return row;
  }
}
