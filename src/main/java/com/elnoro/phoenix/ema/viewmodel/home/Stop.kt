/*
 * Stateless singleton HomeAction named Stop, carrying no payload and matched by its single
 * instance.
 */
package com.elnoro.phoenix.ema.viewmodel.home

object Stop : HomeAction()
