/*
 * Keeps live activities in one static stack so they can be reordered and finished together, and
 * asks the system for the foreground task. All state is static, and getInstance only creates an
 * empty singleton. An activity is expected to be pushed before it is moved or removed, because
 * removeActivity uses the stack without creating it.
 */
package com.calnolor.nim.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.calnolor.video.VenusApplication;

import java.util.List;
import java.util.Stack;

public class ActivitysManager
{
  private static Stack<Activity> activityStack;
  private static ActivitysManager instance;

  private ActivitysManager()
  {
  }

  public static ActivitysManager getInstance()
  {
    if (instance == null)
      instance = new ActivitysManager();
    return instance;
  }

  public static String getTopPackageName(Context context)
  {
    // Asks for at most one running task, the foreground one, and reads the package name of its top
    // activity.
    List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager)context.getSystemService("activity")).getRunningTasks(1);
    return runningTasks != null ? runningTasks.get(0).topActivity.getPackageName() : null;
  }

  public static boolean isTopActivity(String className)
  {
    boolean isTop;
    try
    {
      List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager)VenusApplication.getInstance().getSystemService("activity")).getRunningTasks(1);
      String topClassName = null;
      if (runningTasks != null)
        topClassName = runningTasks.get(0).topActivity.getClassName();
      isTop = topClassName == null ? false : topClassName.equals(className);
    }
    catch (SecurityException e)
    {
      e.printStackTrace();
      isTop = false;
    }
    return isTop;
  }

  public static void moveToTop(Activity activity)
  {
    // The first call only creates the stack and does not add the activity, so activities enter the
    // stack only through pushActivity.
    if (activityStack == null)
    {
      activityStack = new Stack<Activity>();
    }
    else
    {
      // An activity already in the stack is taken out and pushed again so that it becomes the top;
      // an activity not in the stack stays out.
      int index = activityStack.indexOf(activity);
      if (index >= 0)
      {
        Activity removed = activityStack.remove(index);
        if (removed != null)
          pushActivity(removed);
      }
    }
  }

  public static void pushActivity(Activity activity)
  {
    if (activityStack == null)
      activityStack = new Stack<Activity>();
    activityStack.push(activity);
  }

  public static void removeActivity(Activity activity)
  {
    if (activity != null)
      activityStack.remove(activity);
  }

  public static void finishAll()
  {
    if (activityStack != null)
    {
      // Pops and finishes the activities from the top down; an exception stops the loop and leaves
      // the rest in the stack.
      try
      {
        while (!activityStack.isEmpty())
          activityStack.pop().finish();
        return;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
}
