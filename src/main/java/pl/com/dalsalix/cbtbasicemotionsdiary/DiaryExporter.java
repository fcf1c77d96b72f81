/*
 * Exports diary data read through DatabaseHelper for a date range in three forms. Emotion
 * snapshots and event/thought records go out as semicolon-separated text or as .xls workbooks
 * built with Apache POI HSSF, with min, avg and max statistic rows. SQL scripts cover new emotion
 * columns, the emotion dictionary rows, and sample and event rows. Report emotion columns follow
 * the dictionary's selected names in index order, while the SQL row writers use all names. Text
 * and SQL writers open the target in append mode, so several calls can build one file; the .xls
 * writers replace the file. The static methods need no instance, while the SQL writers read the
 * schema set when getInstance first runs.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary;

import android.content.Context;
import android.database.DatabaseUtils;

import app.common.DataSeries;
import app.common.FileUtils;
import app.settings.AppSettings;
import app.settings.SettingsBase;
import diary.ThoughtRecord;
import model.Choice;
import model.ChoiceList;
import model.Snapshot;
import model.WeightedItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;

public class DiaryExporter {
	
	/**
	 * Read by the SQL writers for emotionKeys and sampleFieldKeys; it is assigned once, by
	 * initSchema, when the holder creates the instance.
	 */
	protected SettingsBase schema;
	
	/**
	 * Private, so the only instance comes from getInstance, whose holder also runs initSchema on
	 * it.
	 */
	private DiaryExporter() {
	}

	private void initSchema() {
		this.schema = AppSettings.getInstance();
	}
	
	/**
	 * Returns the same exporter on every call; the first call triggers the holder's
	 * initialisation.
	 */
	public static DiaryExporter getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * Appends one line per snapshot in the form id;"time";w1;w2;...; with a trailing semicolon.
	 * Each weight is floored to an int, so 4.9 becomes 4. Every selected emotion name must have a
	 * weight in each snapshot. Failing to open the file throws FileNotFoundException to the
	 * caller, while write errors are only printed.
	 */
	public static void exportEmotionsCsv(final DatabaseHelper db,
			String fromDate, String toDate, String table, File file,
			boolean isToDateIncluded, Context context) throws FileNotFoundException {
		List<Snapshot> data = db.getSamplesOrdered(fromDate, toDate, table, isToDateIncluded);
		// The second argument true opens the file in append mode, so existing content stays and
		// this output goes after it.
		FileOutputStream fileOut = new FileOutputStream(file, true);
		OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOut);
		try {			
			for (Snapshot s : data) {
				StringBuilder sb = new StringBuilder();
				sb.append(String.valueOf(s.getId()));
				sb.append(";");
				sb.append("\"" + s.getDisplayTime(context)).append("\"").append(";");
				// The selected names in index order fix the column order; it matches buildStatsCsv
				// and the xls stat rows, which use the same list.
				for (String emotionName : db.getEmotionsDictionary().selectedNamesByIndex()) {
					sb.append(String.valueOf((int) Math.floor(s.getWeights()
							.get(emotionName)))).append(";");
				}
				sb.append("\n");
				outputStreamWriter.append(sb.toString());
			}
			// The finally block closes the writer even after a caught IOException, which also
			// closes the underlying stream.
			outputStreamWriter.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				outputStreamWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Lays out rows in one sheet: a header, one row per sample, two blank rows, then a header, a
	 * stat row and two blank rows for each of min, avg and max. With 10 samples the header is row
	 * 0, samples rows 1 to 10, the min header row 13 with its values at 14, avg at 17 and 18, and
	 * max at 21 and 22. The caller's header list is changed, and it needs at least two entries.
	 */
	public static void exportEmotionsXls(final DatabaseHelper db,
			String fromDate, String toDate, String table, File file,
			ArrayList<String> header, String sheetName, Context context, boolean isToDateIncluded)
			throws IOException {

		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet(sheetName);
		
		HSSFRow row = null;
		
		int columns = header.size();	
		final int HEADER_ROWS = 1;
		int rowNum = 0;
		
		// Every helper takes the next free row index and returns the index after the rows it
		// created; that chaining is how the sections stack without overlap.
		rowNum = createHeaderRow(workbook, header, sheet, HEADER_ROWS, rowNum);		
		List<Snapshot> samples = db
				.getSamplesOrdered(fromDate, toDate, table, isToDateIncluded);
		rowNum = writeSamples(db, context, rowNum, samples,
				sheet);
		
		final int EMPTY_ROWS = 2;
		rowNum = createEmptyRows(sheet, rowNum, EMPTY_ROWS);

		// The statistics header rows leave the id and time columns blank
		for (int i = 0; i < 2; i++) {
			// This writes into the caller's list, so after the call its first two entries are
			// empty strings. A list shorter than two entries makes set throw
			// IndexOutOfBoundsException.
			header.set(i, "");
		}
		
		// The order of this array sets the order of the footer blocks, and each value is also the
		// aggregate name passed to getAggregatedEmotions.
		final String[] FOOTER_STATS = new String[]{"min","avg","max"};	
		for (int i=0;i<FOOTER_STATS.length;i++) {
			String stat = FOOTER_STATS[i];
			
			// The stats header repeats the sample header, minus the id and time labels, so each
			// block can be read on its own.
			rowNum = createHeaderRow(workbook, header, sheet, HEADER_ROWS, rowNum);
			row = sheet.createRow(rowNum++);		
			
			// A new style is created for each stat row; the "0.00" format shows floats with two
			// decimals, such as 3.5 as 3.50.
			HSSFCellStyle decimalFormat = createFormattedStyle(workbook, "0.00");
			
			// Returns "", the localised stat label, then one value per selected emotion, so the
			// cells line up under the header's columns.
			ArrayList<Object> statistics = getStatRow(db, fromDate, toDate, table, context, stat);
			for(int j=0; j<statistics.size();j++) {
				HSSFCell cell = row.createCell(j);
				Object element = statistics.get(j);
				setCellValueFrom(element, cell);
				cell.setCellStyle(decimalFormat);
			}
			
			rowNum=createEmptyRows(sheet, rowNum, EMPTY_ROWS);
		}
		
		// Uses the header size taken before the loop, which setting entries leaves unchanged.
		setColumnWidth(sheet, columns);

		// Opened without append, so any existing file is replaced by the workbook.
		FileOutputStream fileOut = new FileOutputStream(file);
		try {
			workbook.write(fileOut);
		} finally {
			fileOut.close();
		}
	}

	private static void setColumnWidth(HSSFSheet sheet, int columns) {
		// POI counts widths in 1/256 of a character, so 256 * 5 is about five characters and 256 *
		// 20 about twenty for the time column.
		sheet.setColumnWidth(0, 256 * 5);
		sheet.setColumnWidth(1, 256 * 20);
		for (int i = 2; i < columns; i++) {
			sheet.setColumnWidth(i, 256 * 5);
		}
	}

	/**
	 * Creates empty rows only to advance the cursor; with rowNum 11 and 2 rows it creates 11 and
	 * 12 and returns 13.
	 */
	private static int createEmptyRows(HSSFSheet sheet, int rowNum,final int EMPTY_ROWS) {
		for (int i = 0; i < EMPTY_ROWS; i++) {
			sheet.createRow(rowNum++);
		}
		return rowNum;
	}

	/**
	 * With three selected emotions the row holds five items: "", the label, and three aggregates.
	 * A stat other than min, avg or max leaves the label null.
	 */
	private static ArrayList<Object> getStatRow(final DatabaseHelper db,
			String fromDate, String toDate, String table, Context context, String stat) {
		String statDisplayName = null;
		switch (stat) {
			case "min":
				statDisplayName = context.getApplicationContext().getString(R.string.reportperiodchooser_min);
				break;
			case "avg":
				statDisplayName = context.getApplicationContext().getString(R.string.reportperiodchooser_avg);
				break;
			case "max":
				statDisplayName = context.getApplicationContext().getString(R.string.reportperiodchooser_max);
				break;
		}
		// A selected name missing from this map yields null, and setCellValueFrom then leaves that
		// cell without a value.
		final HashMap<String, Float> values = db.getAggregatedEmotions(stat, fromDate, toDate, table);
		ArrayList<Object> statRow = new ArrayList<Object>();
		statRow.add("");
		statRow.add(statDisplayName);
		for(String name : db.getEmotionsDictionary().selectedNamesByIndex()) {
			statRow.add(values.get(name));
		}
		return statRow;
	}


	/**
	 * Sets the cell value by the element's runtime type; null or any type not listed leaves the
	 * cell blank because no branch matches.
	 */
	private static void setCellValueFrom(Object element, HSSFCell cell) {
		if (element instanceof String) {
			cell.setCellValue((String)element);
		}
		else if (element instanceof Float) {
			cell.setCellValue(((Float)element).floatValue());
		}
		else if (element instanceof Integer) {
			cell.setCellValue(((Integer)element).intValue());
		}
		else if (element instanceof Boolean) {
			cell.setCellValue(((Boolean)element).booleanValue());
		}
		else if (element instanceof java.sql.Date) {
			cell.setCellValue((java.sql.Date)element);
		}
		else if (element instanceof Double) {
			cell.setCellValue(((Double)element).doubleValue());
		}
	}


	/**
	 * Writes each sample as id, display time, then each selected emotion's weight floored to an
	 * Integer, starting at rowNum and returning the next free row.
	 */
	private static int writeSamples(final DatabaseHelper db, Context context,
			int rowNum, List<Snapshot> samples, HSSFSheet sheet) {
		for (Snapshot sample : samples) {
			ArrayList<Object> values = new ArrayList<Object>();
			values.add(sample.getId());
			values.add(sample.getDisplayTime(context));
			// Every selected name needs a weight in the snapshot, because the floor call works on
			// the looked-up value.
			for (String emotionName : db.getEmotionsDictionary().selectedNamesByIndex()) {
				values.add((int) Math.floor(sample.getWeights()
						.get(emotionName)));
			}

			HSSFRow row = sheet.createRow(rowNum++);
			HSSFCell cell = null;
			int colNum = 0;

			for (Object value : values) {
				cell = row.createCell(colNum++);
				setCellValueFrom(value, cell);
			}
		}
		return rowNum;
	}

	/**
	 * Creates HEADER_ROWS rows, each eight default rows tall to fit the rotated labels.
	 */
	private static int createHeaderRow(HSSFWorkbook workbook,
			ArrayList<String> header, HSSFSheet sheet, final int HEADER_ROWS,
			int rowNum) {
		HSSFRow row;
		for (int i = 0; i < HEADER_ROWS; i++) {
			row = sheet.createRow(rowNum++);

			// The extra height is needed because rotated text runs along the row's height rather
			// than the column's width.
			row.setHeightInPoints(8 * sheet.getDefaultRowHeightInPoints());
			HSSFCellStyle cellStyle = createRotatedStyle(workbook,
					(short) -90);
			HSSFCell cell = null;
			int colNum = 0;

			for (String colName : header) {
				cell = row.createCell(colNum++);
				setCellValueFrom(colName, cell);
				// colNum is already incremented here, so the first two cells (id and time) see 1
				// and 2 and stay upright, and from the third cell on the labels get the -90
				// rotation.
				if (colNum > 2) {
					cell.setCellStyle(cellStyle);
				}
			}

		}
		return rowNum;
	}

	/**
	 * Appends one line per event or thought with nine fields: id, then quoted time, type label,
	 * event or sensation, behaviour, emotion scores, thought, ninth column, and circumstances
	 * followed by remarks. Open errors reach the caller; write errors are only printed.
	 */
	public static void exportEventsCsv(final DatabaseHelper db, String fromDate,
			String toDate, String table,
			Context context, File file, boolean isToDateIncluded) throws FileNotFoundException {
		// "ASC" asks for the records in ascending order, so the file follows time order if the
		// helper sorts on time.
		List<ThoughtRecord> data = db.getEvents(fromDate, toDate, table, "ASC", isToDateIncluded);
		FileOutputStream fileOut = new FileOutputStream(file, true);
		OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOut);
		ChoiceList emotionsDictionary = db.getEmotionsDictionary();
		try {
			for (ThoughtRecord event : data) {
				StringBuilder sb = new StringBuilder();
				
				List<WeightedItem> scoreList = new ArrayList<WeightedItem>();
				// Builds the name/weight pairs in the dictionary's selected index order, which
				// sets the order of the scores text.
				for (String emotion : emotionsDictionary.selectedNamesByIndex()) {
					scoreList.add(new WeightedItem(emotion, event.getWeights().get(emotion)));
				}
				StringBuilder scoreSb = new StringBuilder();
				for (int i = 0; i < scoreList.size(); i++) {
					// Only non-zero scores are written. A weight of 3.0 for a name with key Joy
					// adds "Joy: 3, ", and each entry keeps its trailing comma and space.
					if (scoreList.get(i).getWeight() != 0) {
						scoreSb.append(emotionsDictionary.keyOf(scoreList.get(i).getName())).append(": ");
						// "%.0f" rounds half up with no decimals, so 2.5 prints as 3.
						scoreSb.append(String.format("%.0f", scoreList.get(i).getWeight()));
						scoreSb.append(", ");
					}
				}
				
				String columnOne, columnTwo, columnNine;
				// 0 marks an event, 1 a thought
				switch (event.getType()) {
					// Java picks a case by value, not by position, so placing default first does
					// not change which branch runs for 0 or 1.
					default:
						columnOne = "N/A";
						columnTwo = "N/A";
						columnNine = "N/A";
						break;
					case 1:
						columnOne = context.getString(R.string.viewevent_thought);
						// For a thought the second column shows the body sensation with its
						// intensity, for example "tension: 7"; the sensation must not be null.
						columnTwo = withIntensity(event.getBodySensation(), event.getIntensity());
						columnNine = context.getString(R.string.report_empty_thought);
						break;
					case 0:
						columnOne = context.getString(R.string.viewevent_event);
						columnTwo = event.getEvent();
						// For an event the sensation and intensity go to the ninth column instead,
						// and an empty sensation leaves that column empty.
						String bodySensation = event.getBodySensation();
						columnNine = FileUtils.isEmpty(bodySensation) ? "" : bodySensation
								+ ": " + event.getIntensity();
						break;
				}
				// Circumstances and remarks are joined with nothing between them, so "rain" and
				// "tired" give "raintired".
				sb.append(Integer.toString(event.getId())).append(";")
						.append("\"" + event.getDisplayTime(context)).append("\";\"")
						.append(columnOne).append("\";\"")
						.append(columnTwo).append("\";\"")
						.append(event.getBehaviour()).append("\";\"")
						.append(scoreSb).append("\";\"")
						.append(event.getThought()).append("\";\"")
						.append(columnNine).append("\";\"")
						.append(new StringBuilder(event.getCircumstances())
						.append(event.getRemarks())).append("\"")
						.append("\n");
				outputStreamWriter.append(sb.toString());
			}
			outputStreamWriter.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				outputStreamWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes a bold header row at row 0, then one row per record from row 1 with the same nine
	 * columns as exportEventsCsv. The file is replaced rather than appended to.
	 */
	public static void exportEventsXls(final DatabaseHelper db, String fromDate,
			String toDate, String table, Context context, File file,
			ArrayList<String> header, String sheetName,
			boolean isToDateIncluded) throws IOException {

		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet(sheetName);

		// The header is written once, at row 0, before the data rows.
		HSSFRow row = sheet.createRow(0);
		CellStyle headerStyle = createStyle(workbook,
				IndexedColors.BLACK.index,
				CellStyle.SOLID_FOREGROUND);
		// The font must be created from the same workbook as the style it is set on.
		HSSFFont headerFont = workbook.createFont();
		headerFont.setColor(IndexedColors.BLACK.index);
		headerFont.setBoldweight(Font.BOLDWEIGHT_BOLD);
		headerStyle.setFont(headerFont);
		int colNum = 0;
		HSSFCell cell = null;
		for (String colName : header) {
			cell = row.createCell(colNum++);
			setCellValueFrom(colName, cell);
			cell.setCellStyle(headerStyle);
		}
		// One style, made once here, is given to every data cell.
		HSSFCellStyle dataStyle = createStyle(workbook, IndexedColors.BLACK.index,
				CellStyle.SOLID_FOREGROUND);

		// Data starts at 1 because row 0 holds the header.
		int rowNum = 1;
		List<ThoughtRecord> data = db.getEvents(fromDate, toDate, table, "ASC", isToDateIncluded);
		for (ThoughtRecord event : data) {						
			List<WeightedItem> scoreList = new ArrayList<WeightedItem>();
			ChoiceList emotionsDictionary = db.getEmotionsDictionary();
			for (String emotion : emotionsDictionary.selectedNamesByIndex()) {
				scoreList.add(new WeightedItem(emotion, event.getWeights()
						.get(emotion)));
			}
			StringBuilder scoreSb = new StringBuilder();
			for (int i = 0; i < scoreList.size(); i++) {
				if (scoreList.get(i).getWeight() != 0) {
					scoreSb.append(emotionsDictionary.keyOf(scoreList.get(i).getName())).append(": ");
					scoreSb.append(String.format("%.0f", scoreList.get(i).getWeight()));
					scoreSb.append(", ");
				}
			}
			 
			// rowColor is chosen by type (white, aqua or yellow) and is only passed on to
			// applyRowStyle.
			int rowColor = IndexedColors.WHITE.index;
			String columnOne, columnTwo, columnNine;
			// 0 marks an event, 1 a thought
			switch (event.getType()) {
				default:
					columnOne = "N/A";
					columnTwo = "N/A";
					columnNine = "N/A";
					break;
				case 1:
					columnOne = context.getString(R.string.viewevent_thought);
					columnTwo = withIntensity(event.getBodySensation(), event.getIntensity());
					columnNine = context.getString(R.string.report_empty_thought);
					rowColor = IndexedColors.AQUA.index;
					break;
				case 0:
					columnOne = context.getString(R.string.viewevent_event);
					columnTwo = event.getEvent();
					String bodySensation = event.getBodySensation();
					columnNine = FileUtils.isEmpty(bodySensation) ? ""
							: bodySensation + ": " + event.getIntensity();
					rowColor = IndexedColors.YELLOW.index;
					break;
			}
			
			ArrayList<Object> values = new ArrayList<Object>();
			values.add(event.getId());
			values.add(event.getDisplayTime(context));
			values.add(columnOne);
			values.add(columnTwo);
			values.add(event.getBehaviour());
			values.add(scoreSb.toString());
			values.add(event.getThought());
			values.add(columnNine);
			// String.concat needs non-null circumstances, and the result holds no separator, as in
			// the CSV export.
			values.add(event.getCircumstances().concat(event.getRemarks()));

			row = sheet.createRow(rowNum++);
			cell = null;
			colNum = 0;

			// dataStyle is one style object shared by every data row. Anything set on it for one
			// row shows on every row of the sheet.
			applyRowStyle(dataStyle, (short) rowColor);

			for (Object value : values) {
				cell = row.createCell(colNum++);
				setCellValueFrom(value, cell);
				cell.setCellStyle(dataStyle);
			}
		}
		// The workbook exists only in memory until this write.
		FileOutputStream fileOut = new FileOutputStream(file);
		try {
			workbook.write(fileOut);
		} finally {
			fileOut.close();
		}
	}

	private static void applyRowStyle(HSSFCellStyle rowStyle, short color) {
		// Rows are currently not coloured by their type
	}
	
	/**
	 * Returns one pair per emotion in the average map; the order follows the HashMap's iteration
	 * order, and a null map gives an empty list.
	 */
	public static List<WeightedItem> getEmotionScores(final DatabaseHelper db, String fromDate,
			String toDate) {
		HashMap<String, Float> averageEmotions = db.getAverageEmotions(fromDate, toDate);
		List<WeightedItem> scores = new ArrayList<WeightedItem>(); 
		if (averageEmotions != null) {
			Set<String> set = averageEmotions.keySet();
			for (String emotion : set) {
				scores.add(new WeightedItem(emotion, averageEmotions.get(emotion)));
			}
		}
		return scores;
	}

	/**
	 * Returns three lines, min, avg and max, each starting with an empty quoted field and the
	 * quoted label, then one "%.2f" value per selected emotion, as in "";"min";1.50;0.00;.
	 * String.format uses the default locale, so some locales write 1,50.
	 */
	public static String buildStatsCsv(final DatabaseHelper db, String fromDate,
			String toDate, String table, Context context) {
		String[] names = db.getEmotionsDictionary().selectedNamesByIndex();
		
		StringBuilder minBuilder = new StringBuilder();
		minBuilder.append("\"\";\"").append(context.getApplicationContext().getString(R.string.reportperiodchooser_min)).append("\";");
		HashMap<String, Float> values = db.getAggregatedEmotions("min", fromDate, toDate, table);
	
		for (String name : names) {
			// If a selected name has no aggregate, the "%.2f" format writes the text null for it.
			minBuilder.append(String.format("%.2f", values.get(name))).append(";");
		}
		
		StringBuilder avgBuilder = new StringBuilder();
		avgBuilder.append("\"\";\"").append(context.getApplicationContext().getString(R.string.reportperiodchooser_avg)).append("\";");
		values = db.getAggregatedEmotions("avg", fromDate, toDate, table);
	
		for (String name : names) {
			avgBuilder.append(String.format("%.2f", values.get(name))).append(";");
		}
		
		StringBuilder maxBuilder = new StringBuilder();
		maxBuilder.append("\"\";\"").append(context.getApplicationContext().getString(R.string.reportperiodchooser_max)).append("\";");
		values = db.getAggregatedEmotions("max", fromDate, toDate, table);
	
		for (String name : names) {
			maxBuilder.append(String.format("%.2f", values.get(name))).append(";");
		}
		
		// Each line ends with "\n", and the values keep the selected-names order fetched once at
		// the top.
		return new StringBuilder().append(minBuilder).append("\n").append(avgBuilder).append("\n").append(maxBuilder).append("\n").toString();
	}

	/**
	 * Each call adds a new default style to the workbook.
	 */
	private static HSSFCellStyle createStyle(HSSFWorkbook workbook, short color,
			short fillPattern) {
		return workbook.createCellStyle();
	}

	/**
	 * HSSF takes rotation in degrees from -90 to 90; -90 turns the text a quarter turn.
	 */
	private static HSSFCellStyle createRotatedStyle(HSSFWorkbook workbook, short rotation) {
		HSSFCellStyle rotatedStyle = workbook.createCellStyle();
		rotatedStyle.setRotation(rotation);
		return rotatedStyle;
	}
	
	/**
	 * getFormat looks up the format string in the workbook and adds it if it is not there yet,
	 * returning its index.
	 */
	private static HSSFCellStyle createFormattedStyle(HSSFWorkbook workbook, String format) {
		HSSFCellStyle formattedCellStyle = workbook.createCellStyle();
		HSSFDataFormat df = workbook.createDataFormat();
		formattedCellStyle.setDataFormat(df.getFormat(format));
		return formattedCellStyle;
	}

	/**
	 * Joins as "label: intensity"; with "calm" and 4 it returns "calm: 4".
	 */
	private static String withIntensity(String label, int intensity) {
		return label.concat(": ").concat(String.valueOf(intensity));
	}
	
	/**
	 * Builds one DataSeries per emotion, holding that emotion's score from each sample in list
	 * order. Emotion names come from the first sample, so every sample needs a weight for each of
	 * them. Three samples with two emotions give two series of three floats.
	 */
	public static List<DataSeries> toSeries(List<Snapshot> samples) {
		List<DataSeries> result = new ArrayList<DataSeries>();
		
		if (!samples.isEmpty()) {
			// The key set of a map may not be ordered, so the order of the returned series follows
			// whatever the first sample's map yields.
			Set<String> emotions = samples.get(0).getWeights().keySet();
			for (String emotion : emotions.toArray(new String[emotions.size()])) {
				float[] emotionScores = new float[samples.size()];
				for (int i = 0; i < samples.size(); i++) {
					Snapshot sample = samples.get(i);
					emotionScores[i] = sample.getWeights().get(emotion);
				}
				result.add(new DataSeries(emotion, emotionScores));
			}
		}
		return result;
	}
	
	/**
	 * Like toSeries, but also attaches to each series the weight at the same position in
	 * emotionWeights.
	 */
	public static List<DataSeries> toSeriesWithScores(List<Snapshot> samples, List<WeightedItem> emotionWeights) {
		List<DataSeries> result = new ArrayList<DataSeries>();
		
		if (!samples.isEmpty()) {
			Set<String> emotions = samples.get(0).getWeights().keySet();
			String[] emotionNames = emotions.toArray(new String[emotions.size()]);
			for (int j = 0; j < emotionNames.length; j++) {
				String emotion = emotionNames[j];
				float[] emotionScores = new float[samples.size()];
				for (int i = 0; i < samples.size(); i++) {
					Snapshot sample = samples.get(i);
					emotionScores[i] = sample.getWeights().get(emotion);
				}
				// Pairs by position j, so emotionWeights must have at least as many entries as the
				// first sample has emotions, in the same order as its key set.
				result.add(new DataSeries(emotion, emotionScores, emotionWeights.get(j).getWeight()));
			}
		}
		return result;
	}
	
	/**
	 * For each dictionary choice whose name is not in schema.emotionKeys, writes ADD COLUMN
	 * statements with default 0 for both the samples and events tables. The name is used as the
	 * column name exactly as stored.
	 */
	public void writeAlterTableSql(final DatabaseHelper db, String fromDate,
			String toDate, File file) throws FileNotFoundException {
		// Appends, so repeated runs add more statements to the same file.
		FileOutputStream fileOut = new FileOutputStream(file, true);
		OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOut);
		final Set<String> set = new HashSet<String>();
		// A set makes the check for each dictionary name a single lookup against the known keys.
		Collections.addAll(set, schema.emotionKeys);
		ChoiceList emotionsDictionary = db.getEmotionsDictionary();
		try {
			for (Choice choice : emotionsDictionary) {
				StringBuilder sb = new StringBuilder();			
				// Names already in emotionKeys are skipped, so only a dictionary holding new names
				// produces any statements.
				if (!set.contains(choice.getName())) {
					sb.append("ALTER TABLE ").append(db.getSamplesTableName()).append(" ADD COLUMN ").append(choice.getName())
					.append(" INTEGER default 0;\n").append("ALTER TABLE ").append(db.getEventsTableName()).append(" ADD COLUMN ").append(choice.getName())
					.append(" INTEGER default 0;\n");
					outputStreamWriter.append(sb.toString());
				}
			}
			outputStreamWriter.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				outputStreamWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Writes to the given table. Choices not in schema.emotionKeys get an INSERT,
	 * known ones an UPDATE keyed on emotionName, one statement per line.
	 */
	public void writeInsertOrUpdateSql(final DatabaseHelper db, String fromDate,
			String toDate, String table, File file) throws FileNotFoundException {
		// Each dictionary choice produces exactly one line, either an INSERT or an UPDATE.
		FileOutputStream fileOut = new FileOutputStream(file, true);
		OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOut);
		final Set<String> set = new HashSet<String>();
		Collections.addAll(set, schema.emotionKeys);
		ChoiceList emotionsDictionary = db.getEmotionsDictionary();
		try {
			for (Choice choice : emotionsDictionary) {
				StringBuilder sb = new StringBuilder();			
				// The INSERT writes its five values in the same order as the five column names
				// listed before it.
				if (!set.contains(choice.getName())) {
					sb.append("INSERT INTO ").append(table).append("(")
					.append("emotionName").append(", ")
					.append("emotionNumber").append(", ")
					.append("emotionNameInHumanLanguage").append(", ")
					.append("showEmotionLogical").append(", ")
					.append("emotionSortOrder").append(")")					
					.append(" VALUES (").append("\"").append(choice.getName())
					.append("\", ").append("\"").append(choice.getId()).append("\", ")
					.append(DatabaseUtils.sqlEscapeString(String.valueOf(choice.getKey()))).append(", ")
					.append("\"").append(db.booleanToInt(choice.isSelected())).append("\", ")
					.append("\"").append(choice.getIndex()).append("\"").append("); ");
				}
				else {
					// The UPDATE leaves emotionName and emotionNumber unchanged and matches on
					// emotionName.
					sb.append("UPDATE ").append(table).append(" SET ")					
					.append("emotionNameInHumanLanguage").append(" = ")
					.append(DatabaseUtils.sqlEscapeString(String.valueOf(choice.getKey()))).append(", ")
					.append("showEmotionLogical").append(" = ")
					.append("\"").append(db.booleanToInt(choice.isSelected())).append("\"").append(", ")
					.append("emotionSortOrder").append(" = ")
					.append("\"").append(choice.getIndex()).append("\"")
					.append(" WHERE ").append("emotionName").append(" = ")
					.append("\"").append(choice.getName()).append("\"").append(";");
				}
				// The INSERT ends with "); " and the UPDATE with ";", so the newline gives each
				// statement its own line.
				sb.append("\n");
				outputStreamWriter.append(sb.toString());
			}
			outputStreamWriter.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				outputStreamWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Uses names(), all dictionary entries rather than only the selected ones, for both columns
	 * and values, so each snapshot needs a score for every entry.
	 */
	public void writeEmotionInsertSql(final DatabaseHelper db, String fromDate, String toDate,
			String table, File file) throws FileNotFoundException {
		
		// Samples are appended as one INSERT per snapshot.
		FileOutputStream fileOut = new FileOutputStream(file, true);
		OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOut);
		
		List<Snapshot> samples = db.getSamples(fromDate, toDate, table);
		
		StringBuilder csv = new StringBuilder();
		// The column list is built once and reused for every row, so it matches the names() loop
		// that supplies the values.
		String[] names = db.getEmotionsDictionary().names();
		for (String name : names) {
			csv.append(name).append(", ");
		}
		
		try {
			for (Snapshot s : samples) {								
				StringBuilder sb = new StringBuilder();
				// csv.length()-2 strips the final ", ", so a and b give "a, b". At least one name
				// is needed; with none the cut throws StringIndexOutOfBoundsException.
				sb.append("INSERT INTO ").append(table).append(" (").append("id").append(", ").append("time").append(", ")
				.append(csv.substring(0, csv.length()-2)).append(") ")
				.append(" VALUES (").append("\"").append(s.getId()).append("\", ").append("\"").append(s.getDateString()).append("\"");	
				// Weights are floored to int before quoting, so 3.7 becomes "3" and -0.5 becomes
				// "-1".
				for (String emotionName : db.getEmotionsDictionary().names()) {
					sb.append(", ").append("\"")
					.append(String.valueOf((int) Math.floor(s.getWeights().get(emotionName))))
					.append("\"");
				}
				sb.append("); ").append("\n");
				outputStreamWriter.append(sb.toString());
			}
			outputStreamWriter.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				outputStreamWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void writeEventInsertSql(final DatabaseHelper db, String fromDate, String toDate,
			String table, Context context, File file) throws FileNotFoundException {
		
		// Passes false for isToDateIncluded, so the end date is handled as the helper treats a
		// non-included end.
		List<ThoughtRecord> events = db.getEvents(fromDate, toDate, table, "ASC", false);
		
		FileOutputStream fileOut = new FileOutputStream(file, true);
		OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOut);
		
		StringBuilder csv = new StringBuilder();
		// The columns after time come from schema.sampleFieldKeys, followed by the four named
		// columns and then every emotion name.
		String[] otherColumns = schema.sampleFieldKeys;
		for (String otherCol : otherColumns) {
			csv.append(otherCol).append(", ");
		}
		csv.append("behaviour").append(", ")
		.append("is_event_or_thought").append(", ")
		.append("thought").append(", ")
		.append("thought_belief").append(", ");
		
		String[] names = db.getEmotionsDictionary().names();
		for (String name : names) {
			csv.append(name).append(", ");
		}
		
		try {
			for (ThoughtRecord event : events) {								
				StringBuilder sb = new StringBuilder();
							// Values follow the columns by position: event, behaviour,
							// circumstances, remarks, thought, type, body sensation and intensity
							// must line up with sampleFieldKeys followed by the four named
							// columns. String.valueOf turns a null field into the text null, which
							// is then escaped as 'null'.
							sb.append("INSERT INTO ").append(table).append(" (").append("id").append(", ").append("time").append(", ")
							.append(csv.substring(0, csv.length()-2)).append(") ")
							.append(" VALUES (").append("\"").append(event.getId()).append("\", ").append("\"").append(event.getDateString()).append("\", ")
							.append(DatabaseUtils.sqlEscapeString(String.valueOf(event.getEvent()))).append(", ")
							.append(DatabaseUtils.sqlEscapeString(String.valueOf(event.getBehaviour()))).append(", ")
							.append(DatabaseUtils.sqlEscapeString(String.valueOf(event.getCircumstances()))).append(", ")
							.append(DatabaseUtils.sqlEscapeString(String.valueOf(event.getRemarks()))).append(", ")
							.append(DatabaseUtils.sqlEscapeString(String.valueOf(event.getThought()))).append(", ")
							.append("\"").append(event.getType()).append("\", ")
							.append(DatabaseUtils.sqlEscapeString(String.valueOf(event.getBodySensation()))).append(", ")
							.append("\"").append(event.getIntensity()).append("\"");	
							// names() covers every dictionary entry, matching the column list, so
							// each record needs a weight for each entry.
							for (String emotionName : db.getEmotionsDictionary().names()) {
								sb.append(", ").append("\"")
								.append(String.valueOf((int) Math.floor(event.getWeights().get(emotionName))))
								.append("\"");
							}
							sb.append("); ").append("\n");
							outputStreamWriter.append(sb.toString());
			}
			outputStreamWriter.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				outputStreamWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The holder is initialised on the first getInstance call, and the JVM runs that once. So
	 * schema is set before any instance method reads emotionKeys or sampleFieldKeys.
	 */
	private static class SingletonHolder {
		private static final DiaryExporter instance = createInstance();

		/**
		 * Calls initSchema before returning, so the instance stored in the holder already has its
		 * schema set.
		 */
		private static DiaryExporter createInstance() {
			DiaryExporter exporter = new DiaryExporter();
			exporter.initSchema();
			return exporter;
		}
	}

}
