/*
 * Builds the gif list screen: the gif_list and img_list string arrays, in resource order, go to a
 * GifAdapter, and a LinearLayoutManager stacks its rows one under another.
 */
package com.dalmelio.callscreen.callerscreen;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dalmelio.callscreen.callerscreen.adapter.GifAdapter;

import java.util.Arrays;

/** Lists the gifs; the user picks the one shown for incoming calls. */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // MainActivityTest expects this adapter to give one row per gif_list entry.
        recyclerView.setAdapter(new GifAdapter(this,
                Arrays.asList(getResources().getStringArray(R.array.gif_list)),
                Arrays.asList(getResources().getStringArray(R.array.img_list))));
    }
}
