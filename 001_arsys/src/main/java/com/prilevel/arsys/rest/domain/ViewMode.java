/*
 * Lists the four modes; each constant's ordinal follows this order.
 */
package com.prilevel.arsys.rest.domain;

/**
 * What the client opens a form for.
 */
public enum ViewMode {
	view, create, modify, search
}
