package cpm.widget.renderer;

import curam.util.client.ClientException;
import curam.util.client.domain.render.edit.AbstractEditRenderer;
import curam.util.client.model.ComponentBuilderFactory;
import curam.util.client.model.ContainerBuilder;
import curam.util.client.model.Field;
import curam.util.client.model.FieldBuilder;
import curam.util.client.path.util.ClientPaths;
import curam.util.client.view.RendererContext;
import curam.util.client.view.RendererContract;
import curam.util.common.domain.DomainException;
import curam.util.common.path.DataAccessException;
import curam.util.common.path.Path;
import curam.util.common.plugin.PlugInException;

import org.w3c.dom.DocumentFragment;

/**
 * Edit renderer for the daily attendance list. It builds one container: hidden attendance ID,
 * version number, expected units and date columns, then visible date, attendance, absence reason,
 * expected units, units attended and units unattended columns.
 */
public class DailyAttendanceEditRenderer
extends AbstractEditRenderer {


	/**
	 * One FieldBuilder instance is reused for every column. Each column is added in the order it
	 * should appear, so moving a block changes the column order.
	 */
	public void render(
			Field field,
			DocumentFragment fragment,
			RendererContext context,
			RendererContract contract)
			throws ClientException, DataAccessException, PlugInException {

			// get container builder factory
		  ContainerBuilder cBuilder =
		    ComponentBuilderFactory.createContainerBuilder();

		    // get field builder factory
		  FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();
		  // Each list path is the bound source or target path extended with
		  // "dailyattendance[<name>][]". A column reads its data from the "value" child of the
		  // source path and its domain name from the "domain" child. Labels come from the resource
		  // named by the text-resource2 property, keyed by the matching *-label-property value.
		  Path attendanceIDSourcePath =
			    field.getBinding().getSourcePath().extendPath("dailyattendance[attendanceID][]");
			  Path attendanceIDTargetPath =
		     field.getBinding().getTargetPath().extendPath("dailyattendance[attendanceID][]");

			  Path versionNoSourcePath =
				field.getBinding().getSourcePath().extendPath("dailyattendance[versionNo][]");
			  Path versionNoTargetPath =
		      field.getBinding().getTargetPath().extendPath("dailyattendance[versionNo][]");
			
			Path dateSourcePath =
				field.getBinding().getSourcePath().extendPath("dailyattendance[date][]");
			Path dateTargetPath =
		      field.getBinding().getTargetPath().extendPath("dailyattendance[date][]");
			
			Path attendanceSourcePath =
				field.getBinding().getSourcePath().extendPath("dailyattendance[attendance][]");
			Path attendanceTargetPath =
		      field.getBinding().getTargetPath().extendPath("dailyattendance[attendance][]");
			
			Path absenceReasonSourcePath =
				field.getBinding().getSourcePath().extendPath("dailyattendance[absenceReason][]");
			Path absenceReasonTargetPath =
		      field.getBinding().getTargetPath().extendPath("dailyattendance[absenceReason][]");
			
			Path expectedUnitsSourcePath =
				field.getBinding().getSourcePath().extendPath("dailyattendance[expectedUnits][]");
			Path expectedUnitsTargetPath =
		      field.getBinding().getTargetPath().extendPath("dailyattendance[expectedUnits][]");
			
			Path unitsAttdSourcePath =
				field.getBinding().getSourcePath().extendPath("dailyattendance[unitsAttended][]");
			Path unitsAttdTargetPath =
		      field.getBinding().getTargetPath().extendPath("dailyattendance[unitsAttended][]");
			
			Path unitsUnAttdSourcePath =
				field.getBinding().getSourcePath().extendPath("dailyattendance[unitsUnAttended][]");
			Path unitsUnAttdTargetPath =
		      field.getBinding().getTargetPath().extendPath("dailyattendance[unitsUnAttended][]");
			
			 // text resource path
		    Path textPath = ClientPaths.GENERAL_RESOURCES_PATH.extendPath(
		      getProperty("text-resource2"));
		    
			  String domainName;
		
			  // The attendance ID and version number are added as hidden columns with target
			  // paths, so they are carried in the list without being shown.
			  fBuilder.setSourcePath(
					  attendanceIDSourcePath.extendPath("value"));

				  // set target path
				  fBuilder.setTargetPath(attendanceIDTargetPath);

				  domainName = context.getDataAccessor().get(
						attendanceIDSourcePath.extendPath("domain"));

				  // create domain
				  try {
					  fBuilder.setDomain(context.getDomain(domainName));
				  } catch (DomainException e) {
					  // A domain that cannot be resolved becomes ClientException -121717 carrying
					  // the domain name. String.valueOf turns a null name into the text "null".
					  throw new ClientException(-121717,
							  String.valueOf(domainName), e);
				  }
				  fBuilder.setParameter("hidden-column", "true");

				  // add the field to list
				  cBuilder.add(fBuilder.getComponent());
					  
					  fBuilder.setSourcePath(
							  versionNoSourcePath.extendPath("value"));

						  // set target path
						  fBuilder.setTargetPath(versionNoTargetPath);

						  domainName = context.getDataAccessor().get(
								  versionNoSourcePath.extendPath("domain"));

							  //create domain
						  try {
							  fBuilder.setDomain(context.getDomain(domainName));
						  } catch (DomainException e) {
							  throw new ClientException(-121717,
									  String.valueOf(domainName), e);
						  }
						  fBuilder.setParameter("hidden-column", "true");

						  // add the field to list
						  cBuilder.add(fBuilder.getComponent());
						  
					  
					  // For this hidden expected units column the domain is set before the paths,
					  // and the bound field is attached as the user object.
					  domainName = context.getDataAccessor().get(
							  expectedUnitsSourcePath.extendPath("domain"));

						  // create domain
						  try {
							  fBuilder.setDomain(context.getDomain(domainName));
						  } catch (DomainException e) {
							  throw new ClientException(-121717,
									  String.valueOf(domainName), e);
						  }
						  fBuilder.setSourcePath(
								  expectedUnitsSourcePath.extendPath("value"));

						  fBuilder.setTargetPath(expectedUnitsTargetPath);
						  fBuilder.setParameter("hidden-column", "true");
					// set the userobject to the field
						fBuilder.setUserObject(field);

						  // add the field to list
						  cBuilder.add(fBuilder.getComponent());
					  
				    
			  
		// get domain object from data access
		domainName = context.getDataAccessor().get(
		  dateSourcePath.extendPath("domain"));

		// create domain
		try {
		  // The date column is added twice. This first copy is hidden and carries the target path.
		  fBuilder.setDomain(context.getDomain(domainName));
		} catch (DomainException e) {
		  throw new ClientException(-121717,
		    String.valueOf(domainName), e);
		}

		// set source path
		fBuilder.setSourcePath(
		  dateSourcePath.extendPath("value"));

		// set target path
		fBuilder.setTargetPath(dateTargetPath);
		fBuilder.setParameter("hidden-column", "true");

		// set the userobject to the field
		fBuilder.setUserObject(field);

		// add the field to list
		cBuilder.add(fBuilder.getComponent());  
		
		// This second date copy is the visible one. It has a label and COLUMNTYPE "first", which
		// marks it as the first visible column.
		domainName = context.getDataAccessor().get(
				  dateSourcePath.extendPath("domain"));

				// create domain
				try {
				  fBuilder.setDomain(context.getDomain(domainName));
				} catch (DomainException e) {
				  throw new ClientException(-121717,
				    String.valueOf(domainName), e);
				}

				// set source path
				fBuilder.setSourcePath(
				  dateSourcePath.extendPath("value"));
		
		// get the client admin bundle property label
		fBuilder.setParameter("LABEL",
		  context.getDataAccessor().get(
		    textPath.extendPath(
		      getProperty("date-label-property"))));
		// set the column parameters
		fBuilder.setParameter("COLUMNTYPE", "first");

		// add the field to list
		cBuilder.add(fBuilder.getComponent());
		
		// Attendance and absence reason use USE_BLANK "true" on their fields.
		domainName = context.getDataAccessor().get(
				  attendanceSourcePath.extendPath("domain"));

				// create domain
				try {
				  fBuilder.setDomain(context.getDomain(domainName));
				} catch (DomainException e) {
				  throw new ClientException(-121717,
				    String.valueOf(domainName), e);
				}

				// set source path
				fBuilder.setSourcePath(
				  attendanceSourcePath.extendPath("value"));

				// set target path
				fBuilder.setTargetPath(attendanceTargetPath);
		
				fBuilder.setParameter("USE_BLANK", "true");
				
				// get the client admin bundle property label
				fBuilder.setParameter("LABEL",
				  context.getDataAccessor().get(
				    textPath.extendPath(
				      getProperty("attendance-label-property"))));
				// add the field to list
				cBuilder.add(fBuilder.getComponent());
				
				domainName = context.getDataAccessor().get(
						  absenceReasonSourcePath.extendPath("domain"));

						// create domain
						try {
						  fBuilder.setDomain(context.getDomain(domainName));
						} catch (DomainException e) {
						  throw new ClientException(-121717,
						    String.valueOf(domainName), e);
						}

						// set source path
						fBuilder.setSourcePath(
						  absenceReasonSourcePath.extendPath("value"));

						// set target path
						fBuilder.setTargetPath(absenceReasonTargetPath);
				
						fBuilder.setParameter("USE_BLANK", "true");

						// get the client admin bundle property label
						fBuilder.setParameter("LABEL",
						  context.getDataAccessor().get(
						    textPath.extendPath(
						      getProperty("absencereason-label-property"))));
						
						// add the field to list
						cBuilder.add(fBuilder.getComponent());
						
						// This is the visible expected units column. Its hidden copy added earlier
						// carries the target path.
						domainName = context.getDataAccessor().get(
								  expectedUnitsSourcePath.extendPath("domain"));

								// create domain
								try {
								  fBuilder.setDomain(context.getDomain(domainName));
								} catch (DomainException e) {
								  throw new ClientException(-121717,
								    String.valueOf(domainName), e);
								}

								// set source path
								fBuilder.setSourcePath(
								  expectedUnitsSourcePath.extendPath("value"));

								
								// get the client admin bundle property label
								fBuilder.setParameter("LABEL",
								  context.getDataAccessor().get(
								    textPath.extendPath(
								      getProperty("expectedunits-label-property"))));
								
								// add the field to list
								cBuilder.add(fBuilder.getComponent());
								
								domainName = context.getDataAccessor().get(
										  unitsAttdSourcePath.extendPath("domain"));

										// create domain
										try {
										  fBuilder.setDomain(context.getDomain(domainName));
										} catch (DomainException e) {
										  throw new ClientException(-121717,
										    String.valueOf(domainName), e);
										}

										// set source path
										fBuilder.setSourcePath(
										  unitsAttdSourcePath.extendPath("value"));

										// set target path
										fBuilder.setTargetPath(unitsAttdTargetPath);
								
										// get the client admin bundle property label
										fBuilder.setParameter("LABEL",
										  context.getDataAccessor().get(
										    textPath.extendPath(
										      getProperty("unitsattended-label-property"))));
										
										// add the field to list
										cBuilder.add(fBuilder.getComponent());
										
										domainName = context.getDataAccessor().get(
												  unitsUnAttdSourcePath.extendPath("domain"));

										// create domain
										try {
											fBuilder.setDomain(context.getDomain(domainName));
										} catch (DomainException e) {
											throw new ClientException(-121717,
											    String.valueOf(domainName), e);
										}

										// set source path
										fBuilder.setSourcePath(
												unitsUnAttdSourcePath.extendPath("value"));

										// set target path
										fBuilder.setTargetPath(unitsUnAttdTargetPath);
								
										// get the client admin bundle property label
										fBuilder.setParameter("LABEL",
												context.getDataAccessor().get(
														textPath.extendPath(
																getProperty("unitsunattended-label-property"))));
										// The units unattended column must stay the last one
										// added, because it is the column marked "last".
										fBuilder.setParameter("COLUMNTYPE", "last");

										// add the field to list
										cBuilder.add(fBuilder.getComponent());
										
										
		
		 // get the style and append it to the container builder
			  cBuilder.setStyle(context.getStyle("attendance-list-body-layout"));

			  // create a document fragment and render the container into it
			  DocumentFragment listBodyFragment =
			    fragment.getOwnerDocument().createDocumentFragment();

			  // The container is rendered into a separate fragment from the same owner document,
			  // using a subcontract. That fragment is then appended to the caller's fragment.
			  context.render(
			    cBuilder.getComponent(),
			    listBodyFragment, contract.createSubcontract());

			  // append the rendered list body to the document fragment
			  fragment.appendChild(listBodyFragment);
	}
	
	/**
	 * Checks only four of the label properties that render reads. The absencereason and
	 * expectedunits label properties and text-resource2 are not checked here.
	 */
	public boolean acceptConfiguration() throws PlugInException {
		// check for mandatory properties

		// date-label-property property is mandatory
		if (getProperty("date-label-property") == null) {
			// Error -121526 carries the renderer class name and the missing property name.
			throw new PlugInException(-121526,
					new String[] {getClass().getName(),
					"date-label-property"});
		}
		// attendance-label-property property is mandatory
		if (getProperty("attendance-label-property") == null) {
			throw new PlugInException(-121526,
					new String[] {getClass().getName(),
					"attendance-label-property"});
		}
		if (getProperty("unitsattended-label-property") == null) {
			throw new PlugInException(-121526,
					new String[] {getClass().getName(),
					"unitsattended-label-property"});
		}
		if (getProperty("unitsunattended-label-property") == null) {
			throw new PlugInException(-121526,
					new String[] {getClass().getName(),
					"unitsunattended-label-property"});
		}

		return true;
	}
	
	}
