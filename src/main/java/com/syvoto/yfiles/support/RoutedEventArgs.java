package com.syvoto.yfiles.support;

import com.syvoto.util.EventArgs;

/**
 * Event arguments of an event that is routed through the controls, such as a key or command event;
 * an input gesture is matched against them.
 */
public class RoutedEventArgs implements EventArgs
{
}
