/*
 * Stateless singleton HomeAction named Back, carrying no data, so all uses share one instance.
 */
package com.elnoro.phoenix.ema.viewmodel.home

object Back : HomeAction()
