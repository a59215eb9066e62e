/*
 * Turns a Prometheus text scrape into CustomMetricFamily objects one at a time. Each parse call
 * reads lines until a HELP, TYPE or sample line belongs to a different family, keeps that line in
 * pendingLine and returns what it gathered, so the next call starts from there. parseSample and
 * parseLabels split a sample line into name, labels and value text. getFamilyName maps _sum,
 * _count and _bucket names back to their family. buildFamily turns the value text into numbers and
 * builds one typed metric per sample or per label group. parse returns null once the input runs
 * out before any family starts.
 */
package com.appdynamics.agent.sim.prometheus.text;

import com.appdynamics.agent.sim.prometheus.PrometheusMetricDataParser;
import com.appdynamics.agent.sim.prometheus.types.Counter;
import com.appdynamics.agent.sim.prometheus.types.CustomMetricFamily;
import com.appdynamics.agent.sim.prometheus.types.Gauge;
import com.appdynamics.agent.sim.prometheus.types.Histogram;
import com.appdynamics.agent.sim.prometheus.types.MetricType;
import com.appdynamics.agent.sim.prometheus.types.Summary;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Parses the Prometheus text exposition format, one metric family per call. A family is made of
 * its "# HELP" and "# TYPE" lines and the sample lines that follow; a family without a TYPE line is
 * read as a gauge. Summary and histogram samples (_sum, _count, _bucket and the quantile or le
 * label) are gathered into one metric per label set.
 */
public class TextPrometheusMetricDataParser extends PrometheusMetricDataParser<CustomMetricFamily> {

  /**
   * Suffixes and labels are matched exactly and with case, against the family name.
   */
  private static final String SUM_SUFFIX = "_sum";
  private static final String COUNT_SUFFIX = "_count";
  private static final String BUCKET_SUFFIX = "_bucket";
  private static final String QUANTILE_LABEL = "quantile";
  private static final String LE_LABEL = "le";

  /**
   * Decodes the stream as UTF-8 and reads it line by line.
   */
  private final BufferedReader reader;
  /**
   * A line read ahead that belongs to the next family.
   */
  private String pendingLine;

  public TextPrometheusMetricDataParser(InputStream inputStream) {
    super(inputStream);
    this.reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
  }

  @Override
  public CustomMetricFamily parse() throws IOException {
    // All of this state starts fresh on each parse call; only pendingLine carries a line from one
    // call to the next.
    String familyName = null;
    String help = null;
    MetricType type = null;
    List<TextSample> samples = new ArrayList<>();

    String line;
    while ((line = nextLine()) != null) {
      line = line.trim();
      // Blank lines are skipped and never end a family.
      if (line.isEmpty()) {
        continue;
      }
      if (line.startsWith("#")) {
        // Splits into at most three parts, so "# HELP http_requests Total requests served" gives
        // HELP, http_requests and the whole help text.
        String[] parts = line.substring(1).trim().split("\\s+", 3);
        // Other comments, and HELP or TYPE lines without a metric name, are skipped.
        if (parts.length < 2 || !("HELP".equals(parts[0]) || "TYPE".equals(parts[0]))) {
          continue;
        }
        // A HELP or TYPE line ends the current family when it names another metric or comes after
        // samples: after "# TYPE a counter" and "a 1", a line "# HELP b x" is pushed back and
        // family a is returned.
        if (familyName != null && (!familyName.equals(parts[1]) || !samples.isEmpty())) {
          pendingLine = line;
          break;
        }
        familyName = parts[1];
        // A HELP or TYPE line with no text gives an empty help or, through toMetricType, a gauge.
        String rest = parts.length > 2 ? parts[2] : "";
        if ("HELP".equals(parts[0])) {
          help = rest;
        } else {
          type = toMetricType(rest);
        }
        continue;
      }
      // A malformed sample line makes parse throw IllegalArgumentException.
      TextSample sample = parseSample(line);
      // Passing the current type lets rpc_sum join family rpc only after a summary or histogram
      // TYPE line; otherwise rpc_sum starts a family of its own.
      String sampleFamily = getFamilyName(sample.getName(), familyName, type);
      // A sample with no HELP or TYPE line before it starts a family named after the sample, which
      // ends up a gauge.
      if (familyName == null) {
        familyName = sampleFamily;
      } else if (!familyName.equals(sampleFamily)) {
        // The sample is pushed back unread so that the next call starts its family with it.
        pendingLine = line;
        break;
      }
      samples.add(sample);
    }

    // The input ended before any line started a family, so there are no more families.
    if (familyName == null) {
      return null;
    }
    if (type == null) {
      type = MetricType.GAUGE;
    }
    return buildFamily(familyName, help, type, samples);
  }

  /**
   * Returns the pushed-back line first, so it is handled exactly once.
   */
  private String nextLine() throws IOException {
    if (pendingLine != null) {
      String line = pendingLine;
      pendingLine = null;
      return line;
    }
    return reader.readLine();
  }

  /**
   * Unknown types fall back to gauge; matching ignores case, and Locale.ENGLISH keeps lowercasing
   * the same under every default locale.
   */
  private static MetricType toMetricType(String type) {
    switch (type.trim().toLowerCase(Locale.ENGLISH)) {
      case "counter":
        return MetricType.COUNTER;
      case "summary":
        return MetricType.SUMMARY;
      case "histogram":
        return MetricType.HISTOGRAM;
      default:
        return MetricType.GAUGE;
    }
  }

  /**
   * The family a sample belongs to: for summaries and histograms the _sum, _count and _bucket
   * samples belong to the family named without the suffix.
   */
  private static String getFamilyName(String sampleName, String familyName, MetricType type) {
    // Without a current family, or for counters and gauges, a sample's name is its family name.
    if (familyName != null && (type == MetricType.SUMMARY || type == MetricType.HISTOGRAM)) {
      if (sampleName.equals(familyName + SUM_SUFFIX) || sampleName.equals(familyName + COUNT_SUFFIX)
          || (type == MetricType.HISTOGRAM && sampleName.equals(familyName + BUCKET_SUFFIX))) {
        return familyName;
      }
    }
    return sampleName;
  }

  /**
   * Reads "name{label="value",...} value [timestamp]".
   */
  private static TextSample parseSample(String line) {
    // For example, rpc{code="200"} 3 42 gives the name rpc, the label code=200 and the value 3;
    // the trailing timestamp is dropped.
    TextSample.Builder builder = new TextSample.Builder().setLine(line);
    int i = 0;
    int length = line.length();
    // The name ends at the first '{' or whitespace, so rpc {code="200"} 1 is read the same way.
    while (i < length && line.charAt(i) != '{' && !Character.isWhitespace(line.charAt(i))) {
      i++;
    }
    builder.setName(line.substring(0, i));
    while (i < length && Character.isWhitespace(line.charAt(i))) {
      i++;
    }
    if (i < length && line.charAt(i) == '{') {
      i = parseLabels(line, i + 1, builder);
    }
    // The value stays text here; buildFamily converts it to a number.
    String[] rest = line.substring(i).trim().split("\\s+");
    if (rest.length == 0 || rest[0].isEmpty()) {
      throw new IllegalArgumentException("Sample without a value: " + line);
    }
    builder.setValue(rest[0]);
    return builder.build();
  }

  /**
   * Reads the labels after "{" and returns the index after the closing "}".
   */
  private static int parseLabels(String line, int start, TextSample.Builder builder) {
    int i = start;
    int length = line.length();
    // Commas and spaces between pairs are skipped, so a trailing comma before '}' is accepted.
    while (i < length) {
      char c = line.charAt(i);
      if (c == '}') {
        return i + 1;
      }
      if (c == ',' || Character.isWhitespace(c)) {
        i++;
        continue;
      }
      int equals = line.indexOf('=', i);
      if (equals < 0) {
        break;
      }
      String name = line.substring(i, equals).trim();
      i = equals + 1;
      // Skips ahead to the opening quote, ignoring any text between '=' and the quote.
      while (i < length && line.charAt(i) != '"') {
        i++;
      }
      StringBuilder value = new StringBuilder();
      i++;
      while (i < length && line.charAt(i) != '"') {
        char v = line.charAt(i);
        // A backslash followed by n becomes a newline; a backslash before any other character
        // keeps that character, so an escaped quote gives a quote.
        if (v == '\\' && i + 1 < length) {
          char escaped = line.charAt(++i);
          value.append(escaped == 'n' ? '\n' : escaped);
        } else {
          value.append(v);
        }
        i++;
      }
      builder.addLabel(name, value.toString());
      // Steps past the closing quote.
      i++;
    }
    // Reached when the line ends before '}' or when a label has no '='.
    throw new IllegalArgumentException("Unterminated labels in sample: " + line);
  }

  private static double toDouble(String value) {
    // Other text goes to parseDouble, which also accepts NaN and throws NumberFormatException on
    // text it cannot read.
    switch (value) {
      case "+Inf":
      case "Inf":
        return Double.POSITIVE_INFINITY;
      case "-Inf":
        return Double.NEGATIVE_INFINITY;
      default:
        return Double.parseDouble(value);
    }
  }

  private static CustomMetricFamily buildFamily(String name, String help, MetricType type, List<TextSample> samples) {
    CustomMetricFamily.Builder family = new CustomMetricFamily.Builder().setName(name).setHelp(help).setType(type);
    // Counters and gauges become one metric per sample, keeping each sample's own name and labels.
    switch (type) {
      case COUNTER:
        for (TextSample sample : samples) {
          family.addMetric(new Counter.Builder().setName(sample.getName()).addLabels(sample.getLabels())
              .setValue(toDouble(sample.getValue())).build());
        }
        break;
      case GAUGE:
        for (TextSample sample : samples) {
          family.addMetric(new Gauge.Builder().setName(sample.getName()).addLabels(sample.getLabels())
              .setValue(toDouble(sample.getValue())).build());
        }
        break;
      case SUMMARY:
        // LinkedHashMap keeps label groups in first-seen order; map keys compare by content, so
        // the same labels in another order fall into the same group.
        Map<Map<String, String>, Summary.Builder> summaries = new LinkedHashMap<>();
        for (TextSample sample : samples) {
          // The labels are copied before quantile is removed, so the sample is left unchanged;
          // _sum and _count lines carry no quantile and so join the group of their quantile lines.
          Map<String, String> labels = new LinkedHashMap<>(sample.getLabels());
          String quantile = labels.remove(QUANTILE_LABEL);
          Summary.Builder summary = summaries.get(labels);
          if (summary == null) {
            summary = new Summary.Builder().setName(name).addLabels(labels);
            summaries.put(labels, summary);
          }
          // For example, rpc{quantile="0.5"} 3, rpc{quantile="0.9"} 5, rpc_sum 10 and rpc_count 4
          // build one summary with two quantiles, sum 10 and count 4.
          if (sample.getName().equals(name + SUM_SUFFIX)) {
            summary.setSampleSum(toDouble(sample.getValue()));
          } else if (sample.getName().equals(name + COUNT_SUFFIX)) {
            // The count is parsed as a double and truncated, so 4.0 gives 4.
            summary.setSampleCount((long) toDouble(sample.getValue()));
          } else if (quantile != null) {
            summary.addQuantile(toDouble(quantile), toDouble(sample.getValue()));
          }
        }
        for (Summary.Builder summary : summaries.values()) {
          family.addMetric(summary.build());
        }
        break;
      case HISTOGRAM:
        Map<Map<String, String>, Histogram.Builder> histograms = new LinkedHashMap<>();
        for (TextSample sample : samples) {
          Map<String, String> labels = new LinkedHashMap<>(sample.getLabels());
          // le does for histograms what quantile does for summaries; buckets are added in the
          // order they are read, not sorted.
          String upperBound = labels.remove(LE_LABEL);
          Histogram.Builder histogram = histograms.get(labels);
          if (histogram == null) {
            histogram = new Histogram.Builder().setName(name).addLabels(labels);
            histograms.put(labels, histogram);
          }
          if (sample.getName().equals(name + SUM_SUFFIX)) {
            histogram.setSampleSum(toDouble(sample.getValue()));
          } else if (sample.getName().equals(name + COUNT_SUFFIX)) {
            histogram.setSampleCount((long) toDouble(sample.getValue()));
          } else if (upperBound != null) {
            // For example, rpc_bucket{le="+Inf"} 4 adds a bucket with an infinite upper bound and
            // a count of 4.
            histogram.addBucket(toDouble(upperBound), (long) toDouble(sample.getValue()));
          }
        }
        for (Histogram.Builder histogram : histograms.values()) {
          family.addMetric(histogram.build());
        }
        break;
      default:
        throw new IllegalStateException("Unknown metric type " + type);
    }
    return family.build();
  }
}
