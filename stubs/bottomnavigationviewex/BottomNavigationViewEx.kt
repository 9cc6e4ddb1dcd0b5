// Stand-in for BottomNavigationViewEx (com.ittianyu.bottomnavigationviewex), which the Maven registry does not serve; written for this app.
package com.ittianyu.bottomnavigationviewex

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.bottomnavigation.BottomNavigationView

/** The app uses none of the extra members, only the view itself. */
class BottomNavigationViewEx @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BottomNavigationView(context, attrs)
