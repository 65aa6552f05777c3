/*
 * HomeAction wrapping a non-null share Intent; data class equality delegates to Intent's equals.
 */
package com.elnoro.phoenix.ema.viewmodel.home

import android.content.Intent

data class OpenShare(val intent: Intent) : HomeAction()
