/*
 * Stateless singleton HomeAction named Resume, carrying no payload and matched by its single
 * instance.
 */
package com.elnoro.phoenix.ema.viewmodel.home

object Resume : HomeAction()
