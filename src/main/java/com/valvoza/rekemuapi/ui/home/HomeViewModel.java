/*
 * Holds no state; HomeFragment reads its data from shared preferences.
 */
package com.valvoza.rekemuapi.ui.home;

import androidx.lifecycle.ViewModel;

public class HomeViewModel extends ViewModel {

    public HomeViewModel() {

    }

}
