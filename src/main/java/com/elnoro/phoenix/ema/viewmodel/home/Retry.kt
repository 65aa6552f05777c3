/*
 * Stateless singleton HomeAction named Retry, carrying no payload and matched by its single
 * instance.
 */
package com.elnoro.phoenix.ema.viewmodel.home

object Retry : HomeAction()
