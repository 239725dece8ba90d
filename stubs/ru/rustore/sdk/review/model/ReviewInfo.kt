/*
 * Stand-in for the RuStore review SDK model (ru.rustore.sdk.review.model), which no package
 * registry serves.
 */
package ru.rustore.sdk.review.model

class ReviewInfo
