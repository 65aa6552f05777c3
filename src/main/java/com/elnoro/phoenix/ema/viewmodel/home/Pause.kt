/*
 * Stateless singleton HomeAction named Pause, carrying no payload and matched by its single
 * instance.
 */
package com.elnoro.phoenix.ema.viewmodel.home

object Pause : HomeAction()
