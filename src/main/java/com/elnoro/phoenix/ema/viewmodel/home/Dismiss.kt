/*
 * Stateless singleton HomeAction named Dismiss, carrying no payload and matched by its single
 * instance.
 */
package com.elnoro.phoenix.ema.viewmodel.home

object Dismiss : HomeAction()
