/*
 * Holds no state; HistoryFragment keeps its data in its own fields.
 */
package com.valvoza.rekemuapi.ui.history;

import androidx.lifecycle.ViewModel;

public class HistoryViewModel extends ViewModel {

    public HistoryViewModel() {

    }

}
