/*
 * Gives an ActionBarSherlock map screen the RoboGuice lifecycle. onCreate injects the non-view
 * members and fires OnCreateEvent, which makes the content view listener set the layout. Setting
 * the layout triggers onContentChanged, which injects the views and fires its own event. onDestroy
 * drops this context's injector.
 */
package com.gardavia.location;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockMapActivity;
import com.google.inject.Inject;
import com.google.inject.Key;

import java.util.HashMap;
import java.util.Map;

import roboguice.RoboGuice;
import roboguice.activity.event.OnContentChangedEvent;
import roboguice.activity.event.OnCreateEvent;
import roboguice.event.EventManager;
import roboguice.inject.ContentViewListener;
import roboguice.util.RoboContext;

/**
 * A SherlockMapActivity with RoboGuice's injection: @ContentView sets the layout, and @InjectView
 * fields are filled once the content is set.
 */
public abstract class RoboSherlockMapActivity extends SherlockMapActivity implements RoboContext {

	protected EventManager eventManager;
	/**
	 * Backs getScopedObjectMap, where RoboGuice keeps the objects scoped to this activity.
	 */
	protected HashMap<Key<?>, Object> scopedObjects = new HashMap<Key<?>, Object>();

	/**
	 * Injected only so that its listener is registered with this context's EventManager; it is
	 * never read here.
	 */
	@Inject
	ContentViewListener ignored;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		eventManager = RoboGuice.getInjector(this).getInstance(EventManager.class);
		// Non-view members are injected before super.onCreate, since no views exist yet.
		RoboGuice.getInjector(this).injectMembersWithoutViews(this);
		super.onCreate(savedInstanceState);
		// Fired after super.onCreate; the content view listener reacts to it by setting the
		// layout, which in turn leads to onContentChanged.
		eventManager.fire(new OnCreateEvent(savedInstanceState));
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// View fields can only be found once the content is set, so their injection waits for this
		// callback.
		RoboGuice.getInjector(this).injectViewMembers(this);
		eventManager.fire(new OnContentChangedEvent());
	}

	@Override
	protected void onDestroy() {
		// The injector is dropped before super.onDestroy runs.
		RoboGuice.destroyInjector(this);
		super.onDestroy();
	}

	@Override
	protected boolean isRouteDisplayed() {
		// Tells MapActivity that this screen shows no route.
		return false;
	}

	@Override
	public Map<Key<?>, Object> getScopedObjectMap() {
		return scopedObjects;
	}
}
