/*
 * Callback taking a tab value, matched against TAB_CONTACTS (0) and TAB_GROUPS_SPOTS (1).
 */
package com.renlenix.interfaces;

public interface OnAgendaViewChangedListener {
	int TAB_CONTACTS = 0;
	int TAB_GROUPS_SPOTS = 1;

    void AgendaViewChanged(int tab);
}
