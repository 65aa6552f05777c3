/*
 * Stateless singleton HomeAction named Reload, carrying no payload and matched by its single
 * instance.
 */
package com.elnoro.phoenix.ema.viewmodel.home

object Reload : HomeAction()
