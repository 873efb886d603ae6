/*
 * Carries one query about whether a command can run. The command, its parameter and the source are
 * fixed at construction, and handlers report back through three mutable flags.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.Internal;

@Deprecated
@Internal
public class CanExecuteRoutedEventArgs implements IEventArgs
{
	private final Object parameter;
	private final ICommand command;
	private final Object source;
	/**
	 * The constructor does not set these, so routing, executability and handled status all start
	 * false until a handler changes them.
	 */
	private boolean continuingRoutingEnabled;
	private boolean executable;
	private boolean handled;

	public CanExecuteRoutedEventArgs( ICommand command, Object parameter, Object source ) {
		this.command = command;
		this.source = source;
		this.parameter = parameter;
	}

	public final ICommand getCommand() {
		return this.command;
	}

	public final boolean isContinuingRoutingEnabled() {
		return continuingRoutingEnabled;
	}

	public final void setContinuingRoutingEnabled( boolean value ) {
		continuingRoutingEnabled = value;
	}

	public final Object getParameter() {
		return this.parameter;
	}

	public final Object getSource() {
		return this.source;
	}

	public final boolean isExecutable() {
		return this.executable;
	}

	public final void setExecutable( boolean value ) {
		this.executable = value;
	}

	public final boolean isHandled() {
		return this.handled;
	}

	public final void setHandled( boolean value ) {
		this.handled = value;
	}
}
