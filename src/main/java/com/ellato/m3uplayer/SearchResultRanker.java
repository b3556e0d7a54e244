/*
 * Orders channels by name match against the query, case-insensitive and trimmed: exact, then
 * prefix followed by a parenthesis, then other prefix, then substring, then all the rest. Source
 * order is kept within each group and the result is capped at 500.
 */
package com.ellato.m3uplayer;

import com.ellato.m3uplayer.data.Channel;

import java.util.ArrayList;
import java.util.Locale;

public final class SearchResultRanker {
  private SearchResultRanker() {}

  public static ArrayList<Channel> rank(ArrayList<Channel> source, String query) {
    ArrayList<Channel> exact = new ArrayList<>();
    ArrayList<Channel> parenthetical = new ArrayList<>();
    ArrayList<Channel> contains = new ArrayList<>();
    ArrayList<Channel> others = new ArrayList<>();
    ArrayList<Channel> startsWithPlain = new ArrayList<>();
    String normalizedQuery = query.toLowerCase(Locale.ROOT).trim();

    for (Channel channel : source) {
      String name = channel.getName();
      if (name == null) name = "";
      String normalizedName = name.toLowerCase(Locale.ROOT).trim();
      if (normalizedName.equals(normalizedQuery)) {
        exact.add(channel);
      } else if (normalizedName.startsWith(normalizedQuery)) {
        // Example: query "tv" puts "TV (HD)" in parenthetical because the suffix is "(hd)", and
        // "tvn" in startsWithPlain.
        String suffix = normalizedName.substring(normalizedQuery.length()).trim();
        if (suffix.startsWith("(")) {
          parenthetical.add(channel);
        } else {
          startsWithPlain.add(channel);
        }
      } else if (normalizedName.contains(normalizedQuery)) {
        contains.add(channel);
      } else {
        others.add(channel);
      }
    }

    // The exact list is reused as the output, so groups are appended in rank order.
    exact.addAll(parenthetical);
    exact.addAll(startsWithPlain);
    exact.addAll(contains);
    exact.addAll(others);
    if (exact.size() > 500) return new ArrayList<>(exact.subList(0, 500));
    return exact;
  }
}
