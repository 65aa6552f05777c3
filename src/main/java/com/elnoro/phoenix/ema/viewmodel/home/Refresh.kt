/*
 * Stateless singleton HomeAction named Refresh, carrying no payload and matched by its single
 * instance.
 */
package com.elnoro.phoenix.ema.viewmodel.home

object Refresh : HomeAction()
