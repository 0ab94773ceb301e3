/*
 * Imports measurement results from an XML export, or from a zip archive that holds Export.xml,
 * into Results objects for the caller. importResults picks the path from the text after the last
 * dot. unpackZip extracts an archive into the app's files directory. parseXml keeps each result
 * element whose identifier and format version match ResultsExporter and whose uuid/stringId pair
 * is not already in the data source. Curve points of each new result are written to the data
 * source as they are read, but the Results themselves are only returned. parseXml relies on the
 * context that importResults stores in a field.
 */
package com.sydavo.pvlink.file;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.sydavo.core.SummaryReport;
import com.sydavo.pvlink.R;
import com.sydavo.pvlink.db.ResultsDataSource;
import com.sydavo.pvlink.model.CurveResults;
import com.sydavo.pvlink.model.Results;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

public class ResultsImporter {
	private static final String LOGTAG = "EVAPP";
	private Context m_context = null;
	/**
	 * Holds one curve point while it is filled. It is replaced with a fresh object after each
	 * point is stored, so no values carry over to the next point.
	 */
	CurveResults m_CurveResult = new CurveResults();


	public ResultsImporter() {
		
	} 
	
	/**
	 * Maps a zero-length string to N/A and passes any other string through unchanged. A null
	 * argument throws NullPointerException from length().
	 */
	public static final String StringEmpty(String r) {
		if (r.length() <= 0) {
			return  ("N/A");
		} else {
		return (r);
		}
	}
	/**
	 * Returns null for an unsupported extension or a missing XML file, and an empty list when
	 * nothing new was found. Callers must handle both.
	 */
	public List<Results> importResults(Context context, String filename, ResultsDataSource resultsDataSource, SummaryReport summaryReport) {
		Log.i(LOGTAG, "ResultsImporter " + filename);
		m_context = context;
		File file = new File (filename);
		String strName = file.toString();
		Log.i(LOGTAG, "File name: " + strName);
		// The extension is the text after the last dot and is matched case-sensitively. So
		// a/b.c.zip gives zip, while Results.ZIP falls to the invalid-type branch and a name
		// without a dot is compared whole.
		String[] str = filename.split(Pattern.quote("."));
		String fileExtension =  str[str.length - 1];
		List<Results> list = null;
		Log.i(LOGTAG, "Extension = " + fileExtension);
		if (fileExtension.equals("zip")) {
			// Export.xml of an earlier import is removed, so only this archive's own is read.
			new File(context.getFilesDir(), "Export.xml").delete();
			// If extraction fails, or the archive has no Export.xml at its top level, parseXml
			// finds no file, shows a toast and returns null.
			unpackZip(filename, context);
			list = parseXml(context.getFilesDir().toString() + "/Export.xml", resultsDataSource, summaryReport);
		} else if (fileExtension.equals("xml")) {
			list = parseXml(filename, resultsDataSource, summaryReport);
		} else {
			Toast toast = Toast.makeText(context, context.getString(R.string.string_invalid_file_type), Toast.LENGTH_LONG);
			toast.show();
		}
		return list;
	}
		
	// Reads in the XML file and fills a Results object
	private List<Results> parseXml(String filename, ResultsDataSource resultsDataSource, SummaryReport summaryReport) {
		// Collects only newly found results. It is returned even when parsing stops early.
		List<Results> list = new ArrayList<Results>();
		FileInputStream in = null;
		try {
			in = new FileInputStream(filename);
		}
		catch(FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(m_context, m_context.getString(R.string.string_invalid_identifier), Toast.LENGTH_SHORT).show();
			return null;
		}
		SAXBuilder saxBuilder = new SAXBuilder();
		// Do not resolve external entities from imported files
		saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try{
			Document doc = saxBuilder.build(in);
			Element classElement = doc.getRootElement();
			List<Element> results = classElement.getChildren("result");
			// Counters are reset only after the document has parsed, so a malformed file leaves
			// the previous summary as it was.
			summaryReport.reset();
			 for (Iterator<Element> it = results.iterator(); it.hasNext();) {
				 Element result = it.next();
				 // Ensure that the xml file found matches the product that we are in.
				 if (result.getChildText("identifier").equals(ResultsExporter.EXPORT_IDENTIFIER)) {
					 String xmlversion = result.getChildText("version");
					 // A matching identifier with another format version only produces a toast.
					 // Later result elements are still read.
					 if (xmlversion.contentEquals(ResultsExporter.EXPORT_FORMAT_VERSION)) {
						 Results r = new Results();
						 r.datetime.set(StringEmpty(result.getChildText("datetime")));
						 r.uuid.set(StringEmpty(result.getChildText("uuid")));
						 r.stringID.set(StringEmpty(result.getChildText("stringId")));
						 r.combiner.set(StringEmpty(result.getChildText("combiner")));
						 r.site.set(StringEmpty(result.getChildText("site")));
						 r.inverter.set(StringEmpty(result.getChildText("inverter")));
						 // photoFilename does not go through StringEmpty, so an empty or missing
						 // element is stored as it is rather than as N/A.
						 r.photoFilename.set(result.getChildText("photoFilename"));
						 r.locType.set(StringEmpty(result.getChildText("locType")));
						 // These elements must hold numbers. A NumberFormatException ends the
						 // import; the results read before it are kept.
						 r.locLAT.set(Double.parseDouble(result.getChildText("locLAT")));
						 r.locLNG.set(Double.parseDouble(result.getChildText("locLNG")));
						 r.testResult.set(Integer.parseInt(result.getChildText("testResult")));
						 // FILL THE VI Data Parameters
						 Element autoResult = result.getChild("AutoTest");
						 if (autoResult != null) {
							 r.Voc.set(StringEmpty(autoResult.getChildText("Voc")));
							 r.Isc.set(StringEmpty(autoResult.getChildText("Isc")));
							 r.Vmpp.set(StringEmpty(autoResult.getChildText("Vmpp")));
							 r.Impp.set(StringEmpty(autoResult.getChildText("Impp")));
							 r.Irr.set(StringEmpty(autoResult.getChildText("Irr")));
							 r.TempCell.set(StringEmpty(autoResult.getChildText("CellTemp")));
							 r.TempAmbient.set(StringEmpty(autoResult.getChildText("AmbienTemp")));
							 r.FillFactor.set(StringEmpty(autoResult.getChildText("FillFactor")));
							 r.ModuleNames.set(StringEmpty(autoResult.getChildText("ModuleName")));
							 // An empty NoOfModules becomes N/A, which Integer.valueOf rejects
							 // with NumberFormatException. That ends the import like the numeric
							 // fields above.
							 r.NoOfModules.set(Integer.valueOf(StringEmpty(autoResult.getChildText("NoOfModules"))));
						 } else {
							 // Without an AutoTest element, every VI field gets the localized N/A
							 // text and the module count is 0.
							 r.Voc.set(m_context.getString(R.string.string_na));
							 r.Isc.set(m_context.getString(R.string.string_na));
							 r.Vmpp.set(m_context.getString(R.string.string_na));
							 r.Impp.set(m_context.getString(R.string.string_na));
							 r.Irr.set(m_context.getString(R.string.string_na));
							 r.TempCell.set(m_context.getString(R.string.string_na));
							 r.TempAmbient.set(m_context.getString(R.string.string_na));
							 r.FillFactor.set(m_context.getString(R.string.string_na));
							 r.ModuleNames.set(m_context.getString(R.string.string_na));
							 r.NoOfModules.set(0);
						 }
						 // A result already stored under the same uuid and stringId is counted as
						 // skipped. It is neither returned nor given curve points.
						 if (!resultsDataSource.existsRecord(r.uuid.get(), r.stringID.get())) {						 
							 list.add(r);
							 summaryReport.incImported();
							 // Now, read in the curve data and store in CurveResults table
							 boolean bCurveEnd = false;
							 Element curveResult = result.getChild("CurveData");
								if (curveResult != null) {
									m_CurveResult = new CurveResults();
									// Points are read from CurveV0 upward and stop at the first
									// missing CurveV index or after 130 points (indices 0 to 129).
									// CurveI and CurveIrr are read at the same index, and each
									// point is stored under the result's uuid through its own
									// open, create and close of a data source.
									for (int i = 0; !bCurveEnd; i++) {
										if (i < 130) {						 			 
											if(curveResult.getChildText("CurveV" + i) != null) {
												ResultsDataSource curveDataSource = new ResultsDataSource(m_context);
												curveDataSource.open();
												m_CurveResult.pvresultId.set(r.uuid.get());					    
												m_CurveResult.CV.set(Double.valueOf(StringEmpty(curveResult.getChildText("CurveV" + i))));
												m_CurveResult.CI.set(Double.valueOf(StringEmpty(curveResult.getChildText("CurveI" + i))));
												m_CurveResult.CG.set(Double.valueOf(StringEmpty(curveResult.getChildText("CurveIrr" + i))));
												curveDataSource.createCurve(m_CurveResult);
												curveDataSource.close();
												m_CurveResult = new CurveResults();						    
											} else { 
												bCurveEnd = true;
											}				 		
										} else {
											bCurveEnd = true;
										}
									}
								} else {
									 m_CurveResult.CV.set(0.0);									 
									 m_CurveResult.CI.set(0.0);
									 m_CurveResult.CG.set(0.0);
								}
						 } else {						 
							 summaryReport.incSkipped();
						 }
					 } else {
						 Toast toast = Toast.makeText(m_context, 
								 m_context.getString(R.string.string_format_invalid), Toast.LENGTH_SHORT);
						 toast.show();
					 }
				 } else {
					 Toast toast = Toast.makeText(m_context, 
							 m_context.getString(R.string.string_invalid_identifier), Toast.LENGTH_SHORT);
					 toast.show();
				 }
			 }
		} catch (IOException | NumberFormatException ioe) {
			Log.i(LOGTAG, ioe.getMessage()); 
				} catch (JDOMException jex) {
			Log.i(LOGTAG, jex.getMessage()); 			
		}
		try {
			if (in != null) {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}

	  /**
	   * Extracts entries to their relative paths under the files directory, overwriting existing
	   * files of the same name. Returns false on any IOException and true otherwise.
	   */
	  private boolean unpackZip(String filename, Context context)
	  {
		     File files_dir = context.getFilesDir();
		     InputStream is;
		     ZipInputStream zis;
		     try 
		     {
		         String strFileName;
		         is = new FileInputStream(filename);
		         zis = new ZipInputStream(new BufferedInputStream(is));          
		         ZipEntry ze;
		         byte[] buffer = new byte[1024];
		         int count;
		         // The trailing separator makes the prefix test reject sibling directories such as
		         // files2, and also an entry that resolves to the files directory itself.
		         String filesDirPath = files_dir.getCanonicalPath() + File.separator;
		         while ((ze = zis.getNextEntry()) != null) 
		         {
		             strFileName = ze.getName();
		             Log.i(LOGTAG, "Filename: " + strFileName);
		             // Skip entries that would end up outside the files directory
		             File target = new File(files_dir.toString() + "/" + strFileName);
		             if (!target.getCanonicalPath().startsWith(filesDirPath))
		             {
		                  zis.closeEntry();
		                  continue;
		             }
		             if (ze.isDirectory())
		             {
		                  // Create folder
		                  File fmd = new File(files_dir + "/" + strFileName);
		                  fmd.mkdirs();
		                  continue;
		              }
		             // Create file and open output stream
		             File file = new File(files_dir.toString() + "/" + strFileName);
		             FileOutputStream fout = new FileOutputStream(file);
	                 // Copies the entry in chunks of up to 1024 bytes until the zip stream reports
	                 // the entry's end with -1.
	                 while ((count = zis.read(buffer)) != -1) 
	                 {
	                     fout.write(buffer, 0, count);            
	                 }
		             fout.close();
		             zis.closeEntry();         
		         }
		         zis.close();
		     }
		     catch(IOException e) {
		         e.printStackTrace();
		         return false;
		     }
		    return true;
		  }
	}
