/*
 * Check boxes of the CPM edit lists. The header box of a list table (named mainCheckbox) ticks or
 * unticks every row box of that table, and shows ticked only while every row box is ticked.
 */
var cpm = window.cpm || {};

/* Ticks or unticks every row check box of the table as the header box is. */
function CheckAll(box, tableId) {
  var boxes = cpm.checkbox.rowBoxes(document.getElementById(tableId));
  for (var i = 0; i < boxes.length; i++) {
    boxes[i].checked = box.checked;
  }
}

cpm.checkbox = {

  /* The row check boxes of a table: every check box but the header box. */
  rowBoxes: function(table) {
    var boxes = [];
    var inputs = table.getElementsByTagName("input");
    for (var i = 0; i < inputs.length; i++) {
      if (inputs[i].type == "checkbox" && inputs[i].name != "mainCheckbox") {
        boxes.push(inputs[i]);
      }
    }
    return boxes;
  },

  /* Ticks the table's header box when all its row boxes are ticked, else unticks it. */
  update: function(table) {
    var boxes = cpm.checkbox.rowBoxes(table);
    var all = boxes.length > 0;
    for (var i = 0; i < boxes.length; i++) {
      all = all && boxes[i].checked;
    }
    var headers = table.getElementsByTagName("input");
    for (var j = 0; j < headers.length; j++) {
      if (headers[j].name == "mainCheckbox") {
        headers[j].checked = all;
      }
    }
  },

  /* Called when a row box is clicked. */
  toggle: function(event) {
    var node = (event || window.event).target || window.event.srcElement;
    while (node && node.nodeName != "TABLE") {
      node = node.parentNode;
    }
    if (node) {
      cpm.checkbox.update(node);
    }
  },

  /* Called once the page has loaded, for each table that has a header box. */
  onload: function() {
    var tables = document.getElementsByTagName("table");
    for (var i = 0; i < tables.length; i++) {
      if (tables[i].querySelector("input[name='mainCheckbox']")) {
        cpm.checkbox.update(tables[i]);
      }
    }
  }
};
