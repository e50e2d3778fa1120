/*
 * Command line entry point that turns an XML web policy into a rules file. main copies the
 * arguments into a list and consumes leading dash options for version, help, template listing,
 * forced overwrite and template choice. It then takes the input file and an optional output file
 * from what remains. A chosen template is handed on only through a system property, which is set
 * before the compiler is created. Once any existing output file is settled by flag or by asking on
 * standard input, main loads the policy and passes it, with a writer on the output file, to
 * PolicyCompilerImpl.
 */
package org.ixbetec;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.util.LinkedList;
import java.util.Map;

import org.ixbetec.web.policy.WebPolicy;
import org.ixbetec.web.policy.compiler.PolicyCompilerImpl;
import org.ixbetec.web.policy.compiler.Templates;

public class WebPolicyCompiler {

	public final static String NAME = "WebPolicyCompiler";
	public final static String VERSION = "0.1";
	public final static String PROPERTY_WPC_HOME = "WPC_HOME";
	
	static {
		// Runs at class load, so the version property is set before main reads any argument.
		System.setProperty( "org.ixbetec.WebPolicyCompiler.version", VERSION );
	}
	
	/**
	 * Built once at class load; maps each template alias accepted by -t to the URL that -l shows.
	 */
	static Map<String,URL> templates = Templates.findTemplates();
	
	static String usage = "\n  " + NAME + " " + VERSION + "\n\n" +
		"  Usage:\n          wpc [OPTIONS] INFILE [OUTFILE]\n" +
		"  or \n          java -jar wpc.jar [OPTIONS] INFILE [OUTFILE]\n\n" +
		"  Call \"wpc --help\" for more help.\n";

	static String help = "\n  " + NAME + " " + VERSION + "\n\n" +
		"  This is the WebPolicyCompiler of ixbetec.org. It allows transforming XML based web profiles\n" +
		"  into ModSecurity rules. The rule generation is highly customizable and offers several\n" +
		"  alternative types of rulesets to be generated (\"scrict\", \"loose\",...). \n\n" +
		"  The WebPolicyCompiler is used by calling the \"wpc\" skript and specifying an XML file that\n" +
		"  is to be compiled. Additionally the wpc skript provides some options for rule generation:\n\n" +
		"  \t wpc [OPTIONS] INFILE [OUTFILE]\n\n" +
		"  The INFILE is the XML file to compile, the optional OUTFILE will contain the rules. If OUTFILE\n" +
		"  is not given, OUTFILE will be determined by replacing \"xml\" with \"rules\" in the INFILE name.\n";
	
	
	
	/**
	 * Prints the complete help page to the standard output channel.
	 */
	public static void printHelp(String helpFile) {
		try {
			InputStream in = WebPolicyCompiler.class.getResourceAsStream(helpFile);
			// A missing resource ends the whole process with status 0 instead of returning to the
			// caller.
			if(in == null) {
				System.out.println("Unable to locate file " + helpFile + "!");
				System.exit(0);
			} else {
				BufferedReader r = new BufferedReader(new InputStreamReader(in));
				String line = r.readLine();
				while(line != null) {
					System.out.println(line);
					line = r.readLine();
				}
				r.close();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	public static void main(String[] args) {
		// first check whether any arguments exist
		if(args.length == 0) {
			System.out.println(usage);
			System.exit(-1);
		}
		
		// A mutable list lets the option loop and the file handling below consume arguments from
		// the front, in order.
		LinkedList<String> params = new LinkedList<String>();
		for(String arg : args) {
			params.add(arg);
		}
	
		boolean forceOverwrite = false;
		
		// next check whether we have options
		while(!params.isEmpty() && params.getFirst().startsWith("-")) {
			String arg = params.removeFirst();
			
			if(arg.equals("-v") || arg.equals("--version")) {
				System.out.println(NAME + " " + VERSION);
				return;
			} else if(arg.equals("-h") || arg.equals("--help")) {
				System.out.println(help);
				printHelp("/wpc.help");
				System.out.println();
				return;
			} else if(arg.equals("-l") || arg.endsWith("--list-templates")) {
				System.out.println("\n" + NAME + " " + VERSION);
				System.out.println("\nTemplates available:\n");
				for(String alias : templates.keySet()) {
					try {
						URL url = templates.get(alias);
						// Each extraction opens its own stream from the URL, and a missing name
						// falls back to the URL's file part.
						String name = Templates.extractName(url.openStream());
						if(name == null)  {
							name = url.getFile();
						}
						System.out.println("  Name   : " + name);
						String version = Templates.extractVersion(url.openStream());
						if(version != null)
							System.out.println("  Version: " + version);
						String author = Templates.extractAuthor(url.openStream());
						if(author != null)
							System.out.println("  Author : " + author);
						System.out.println("  Description:");
						String desc = Templates.extractDescription(url.openStream());
						if(desc != null) {
							// Strips simple tags such as <p> or </p> before indenting, so
							// "<p>Strict</p>" prints as "       Strict"; tags with attributes do
							// not match and stay in the text.
							System.out.println(prepend("       ", desc.replaceAll("<\\/?\\w+>", "")));
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
					// Printed outside the try, so the location appears even when reading the
					// template fails.
					System.out.println("  Location: " + templates.get(alias));
					System.out.println();
				}
				System.exit(0);
			} else if(arg.equals("--force-overwrite") || arg.equals("-f")) {
				forceOverwrite = true;
			} else if(arg.equals("-t") || arg.equals("--template")) {
				if(params.isEmpty()) {
					System.out.println("option \"-t\" needs another argument!");
					System.exit(-1);
				}
				String alias = params.removeFirst();
				URL url = templates.get(alias);
				if(url == null) {
					System.out.println("Unknown template \"" + alias + "\"! Option \"-l\" lists the templates.");
					System.exit(-1);
				}
				System.out.println("Using template " + alias + " in " + url);
				// The template reaches compilation only through this property, and a later -t
				// replaces an earlier one.
				System.setProperty("org.ixbetec.web.policy.compiler.xslt_file", url.toString());
			}
		}
		
		File infile = null, outfile = null;
		try {
			if(params.isEmpty()) {
				throw new Exception("No input file given!");
			}
			infile = new File(params.removeFirst());
			if(!infile.exists() || !infile.canRead()) {
				throw new Exception("File not found or cannot be read: " + infile.getAbsolutePath());
			}
			// Only the file name is used, so the default output goes to the working directory. For
			// example, "web/site.xml" becomes "site.rules", and "site.txt" becomes "site.txt.rules".
			outfile = new File(infile.getName().replaceAll("\\.xml$", "") + ".rules");
			if(!params.isEmpty()) {
				// A second remaining argument replaces the derived name, and any further arguments
				// are ignored.
				outfile = new File(params.removeFirst());
			}
			if(outfile.exists()) {
				if(forceOverwrite) {
					System.out.println("Forced overwrite of existing file \"" + outfile.getAbsolutePath() + "\".");
					outfile.delete();
				} else {
					System.out.println("The specified output file does already exist!");
					System.out.print("Do you want to overwrite it (y/n)? ");
					BufferedReader r = new BufferedReader(new InputStreamReader(System.in));
					String line = r.readLine();
					while(line != null) {
						// Accepts "y", "ye" or "yes" in any case with surrounding spaces; the
						// check below accepts "n" or "no".
						if(line.trim().toLowerCase().matches("^y(es?)?$")) {
							System.out.println("Overwriting file " + outfile.getAbsolutePath());
							outfile.delete();
							break;
						} else if(line.trim().toLowerCase().matches("^no?$")) {					
							System.out.println("Exiting.");
							System.exit(0);
						} else {
							System.out.print("Please anser \"yes\" or \"no\"! Overwrite? ");
							line = r.readLine();
						}
					}
					// Standard input ended before an answer, which keeps the file as "no" does.
					if(line == null) {
						System.out.println("Exiting.");
						System.exit(0);
					}
				}
			}

			// The policy is loaded before the writer is created, so a load failure does not create
			// the output file.
			WebPolicy profile = WebPolicy.load(infile);
			FileWriter out = new FileWriter(outfile);
			
			org.ixbetec.web.policy.Compiler c = new PolicyCompilerImpl();
			System.out.println("  Compiling file " + infile.getAbsolutePath() + "  ->  " + outfile.getAbsolutePath() );
			c.compile(profile, out);
		} catch(Exception e) {
			e.printStackTrace();
			System.exit(-1);
		}
	}


	/**
	 * Puts the indent before every line and ends each line with a newline, so prepend("  ",
	 * "a\nb") gives "  a\n  b\n" and empty text gives an empty string; on a read error the text
	 * comes back unchanged.
	 */
	public static String prepend(String indent, String txt) {
		try {
			StringBuffer s = new StringBuffer();
			BufferedReader r = new BufferedReader(new StringReader(txt));
			String line = r.readLine();
			while(line != null) {
				s.append(indent + line + "\n");
				line = r.readLine();
			}
			return s.toString();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return txt;
	}
}
