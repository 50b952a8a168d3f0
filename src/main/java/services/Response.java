package services;

/**
 * The outcome of a request, handed to RequestListener.onResponse. Nothing reads its members.
 */
public class Response {
}
