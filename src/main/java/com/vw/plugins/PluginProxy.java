/*
 * Relays Activity events through static methods to every registered ActivityListener. Each
 * dispatch method walks the shared list in the order listeners were added and calls the matching
 * interface method, skipping null entries. Listeners join through addListener and nothing here
 * removes them, so a listener that is added twice receives every event twice.
 */
package com.vw.plugins;

import android.content.Intent;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

public class PluginProxy 
{
    static public interface ActivityListener
    {
        void onActivityResult(int requestCode, int resultCode, Intent data);
        void onPause();
        void onResume();
        void onNewIntent(Intent intent);
        void onKeyDown(int keyCode, KeyEvent event);
        void onKeyUp(int keyCode, KeyEvent event);
    }
    
    /**
     * One list shared by all callers. addListener accepts null, which the loops skip. Do not add a
     * listener while a dispatch is running, because ArrayList's iterator throws when the list
     * changes during the loop.
     */
    static private List<ActivityListener> listeners = new ArrayList<ActivityListener>();
    
    static public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        for(ActivityListener listener : listeners)
        {
            if (null != listener)
            {
                listener.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
    
    static public void onPause()
    {
        for(ActivityListener listener : listeners)
        {
            if (null != listener)
            {
                listener.onPause();
            }
        }
    }
    
    static public void onResume()
    {
        for(ActivityListener listener : listeners)
        {
            if (null != listener)
            {
                listener.onResume();
            }
        }
    }
    
    static public void onNewIntent(Intent intent)
    {
        for(ActivityListener listener : listeners)
        {
            if (null != listener)
            {
                listener.onNewIntent(intent);
            }
        }
    }
    
    static public void onKeyDown(int keyCode, KeyEvent event)
    {
        for(ActivityListener listener : listeners)
        {
            if (null != listener)
            {
                listener.onKeyDown(keyCode, event);
            }
        }
    }
    
    static public void onKeyUp(int keyCode, KeyEvent event)
    {
        for(ActivityListener listener : listeners)
        {
            if (null != listener)
            {
                listener.onKeyUp(keyCode, event);
            }
        }
    }
    
    static public void addListener(ActivityListener listener)
    {
        listeners.add(listener);
    }
}
